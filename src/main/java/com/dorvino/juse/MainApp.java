/*
 * Keeps the running application in a static field, sets inherited logging and app id fields at
 * startup, and reads the device id once, caching it for later calls.
 */
package com.dorvino.juse;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorvino.android.Application;

public class MainApp extends Application{
	
	private static MainApp instance;
	private static String imei;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		logFlag = true;
		appId = "juse_an";
	}
	
	public static Context getContext() {
		return instance;
	}
	
	public static String getImei() {
		// This only works after onCreate has set the instance.
		if (imei == null) {
			TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		}
		return imei;
	}

}
