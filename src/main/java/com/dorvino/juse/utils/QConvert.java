package com.dorvino.juse.utils;

import android.content.res.Resources;

public class QConvert {

	public static float DipToPixel(float dip) {
		return dip * Resources.getSystem().getDisplayMetrics().density;
	}
}
