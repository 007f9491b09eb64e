/*
 * Hands out tagged debug loggers that write to the Android log only while the application's global
 * log flag is set.
 */
package com.dorvino.android.utils;

import android.util.Log;

import com.dorvino.android.Application;

/**
 * 对日志进行统一管理，可以通过设置开关屏蔽日志输出。
 */
public class LogUtil {

	public static Logger getLoggerInstance(String tag) {
		return new Logger(tag);
	}

	public static class Logger {
		private String tag;

		public Logger(String tag) {
			this.tag = tag;
		}

		public void d(String msg) {
			if (Application.logFlag) {
				Log.d(tag, msg);
			}
		}

	}
}
