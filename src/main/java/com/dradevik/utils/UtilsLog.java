/*
 * Logging that passes through to android.util.Log only when Constant.IS_DEBUG is set.
 */
package com.dradevik.utils;

import android.util.Log;

/**
 * 日志工具, silent unless Constant.IS_DEBUG.
 */
public class UtilsLog {

	/**
	 * Callers still build msg even when logging is off.
	 */
	public static void i(String tag, String msg) {
		if (Constant.IS_DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (Constant.IS_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constant.IS_DEBUG) {
			Log.e(tag, msg);
		}
	}
}
