/*
 * Ensures chinaArea.db exists in the app database directory, calling Utils.UnZipFolder with
 * chinaArea.zip when it is missing, then constructs CityDBHelper; exceptions are printed and
 * swallowed.
 */
package com.dradevik.manager;

import android.content.Context;

import com.dradevik.db.CityDBHelper;
import com.dradevik.utils.Utils;

import java.io.File;

/**
 * DataBaseFile,主要用于管理数据库的压缩包
 * 
 */
public class DBFileManager {

	public static void initDB(Context context) {
		try {
			String databasePath = new StringBuilder(context.getDatabasePath("db")
					.getAbsolutePath()).append("/").toString();
			// Drops the trailing "db/", e.g. ".../databases/db/" becomes ".../databases/".
			databasePath = databasePath.substring(0, databasePath.length() - 3);
			databasePath = databasePath + "chinaArea.db";
			File databaseFile = new File(databasePath);
			if (!databaseFile.exists()) {
				databaseFile.getParentFile().delete();
				Utils.UnZipFolder("chinaArea.zip", context);
			}
			new CityDBHelper(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
