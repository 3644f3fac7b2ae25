/*
 * Opens the prebuilt area database at version 1. Its tables come from the unpacked file, so
 * onCreate and onUpgrade leave the schema alone.
 */
package com.dradevik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens chinaArea.db, which DBFileManager unpacks into the databases folder.
 */
public class CityDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "chinaArea.db";

	public CityDBHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
