/*
 * Static logging that uses the application id as the tag, with every call gated by the log flag;
 * e() logs the exception message, or a fixed marker when that message is empty.
 */
package com.dorvino.android.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dorvino.android.Application;

public class Logg {
	public static void d(String msg) {
		if (Application.logFlag) {
			Log.d(Application.appId, msg);
		}
	}

	public static void i(String msg) {
		if (Application.logFlag) {
			Log.i(Application.appId, msg);
		}
	}

	public static void e(Throwable ex) {
		if (Application.logFlag) {
			if (TextUtils.isEmpty(ex.getMessage())) {
				Log.e(Application.appId, "throw exception====================");
			} else {
				Log.e(Application.appId, ex.getMessage());
			}
		}
	}
}
