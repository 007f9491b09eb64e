/*
 * Keeps one shared wrapper around the app's private SharedPreferences file and offers typed get
 * and set overloads for string, boolean, int, long and float values. getInstance creates the
 * wrapper once and opens the file straight away. Each other method reopens the file first if the
 * field is still null. Every setter writes one key and commits synchronously, so the value is on
 * disk when the call returns.
 */
package com.dorvino.juse.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvino.juse.MainApp;

/**
 * 保存数据工具类
 *
 */
public class DataUtils {

	private static final String PREFERENCE_NAME = "JusePreferences";
	private static DataUtils singleInstance = null;

	private SharedPreferences sharedPreferences;

	/**
	 * Synchronized on the class, so concurrent first calls create a single instance, and the file
	 * is opened before that instance is returned.
	 */
	public synchronized static DataUtils getInstance() {

		if (null == singleInstance) {
			singleInstance = new DataUtils();
			singleInstance.initPreferences();
		}

		return singleInstance;
	}

	/**
	 * Clears only the static reference. Instances already handed out keep their opened
	 * preferences, and the next getInstance builds a new one.
	 */
	public void destroy() {
		singleInstance = null;
	}

	/**
	 * 初始化Preferences
	 */
	public void initPreferences() {
		// MODE_PRIVATE limits the file to this app. MainApp.getContext() must already return a
		// context when this runs.
		sharedPreferences = MainApp.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 设置preference
	 */
	public void setPreferences(String key, String value) {
		// A null key or value makes the call do nothing. The other setters have no such check.
		if (key != null && value != null) {
			if (null == sharedPreferences) {
				initPreferences();
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			// commit blocks until the write finishes, and its boolean result is discarded.
			editor.commit();
		}
	}

	public void setPreferences(String key, boolean value) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void setPreferences(String key, int value) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void setPreferences(String key, long value) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void setPreferences(String key, float value) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 获取默认的preferences
	 */
	public boolean getPreferences(String key, boolean defaultValue) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	public int getPreferences(String key, int defValue) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		return sharedPreferences.getInt(key, defValue);
	}

	public String getPreferences(String key, String defValue) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		return sharedPreferences.getString(key, defValue);
	}

	public long getPreferences(String key, long defValue) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		return sharedPreferences.getLong(key, defValue);
	}

	public float getPreferences(String key, float defValue) {
		if (null == sharedPreferences) {
			initPreferences();
		}
		return sharedPreferences.getFloat(key, defValue);
	}
}
