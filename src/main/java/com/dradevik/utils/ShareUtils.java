/*
 * Saves a string into a private preference file named by the caller.
 */
package com.dradevik.utils;

import android.content.Context;

/**
 * Writes single values into the app's SharedPreferences.
 */
public class ShareUtils {

	private Context mContext;

	public ShareUtils(Context context) {
		mContext = context;
	}

	public void setStringForShare(String prefsName, String key, String value) {
		// commit writes to storage before it returns.
		mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
