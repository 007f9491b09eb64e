package com.dorvino.juse.utils;

import android.os.Build;

public class CompatUtil {

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
