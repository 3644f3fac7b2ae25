package com.dradevik.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String getContentByString(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}
