package com.dorvino.juse;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
