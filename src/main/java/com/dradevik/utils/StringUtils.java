package com.dradevik.utils;

import java.io.InputStream;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String getContentByString(InputStream is) throws Exception {
		return new String(Tools.readStream(is), "UTF-8");
	}
}
