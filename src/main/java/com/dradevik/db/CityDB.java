/*
 * Supplies read-only lookups of provinces, cities and areas from a SQLite database shipped as a
 * raw resource. The first getInstance call picks a storage directory, copies the resource into it
 * if the file is absent, and opens it. The resulting handle sits in a static field that the three
 * query methods share. Each query maps rows to entity objects and returns an empty list when the
 * handle is null or nothing matches.
 */
package com.dradevik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.dradevik.R;
import com.dradevik.entity.Area;
import com.dradevik.entity.City;
import com.dradevik.entity.Province;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityDB{
	public static final String DATABASE_NAME = "mydb.sqlite3";
	/**
	 * Created by the first getInstance call and reused afterwards, so the context passed to later
	 * calls is ignored.
	 */
	private static CityDB mDb;
	/**
	 * Stays null when the copy fails, or when the open fails before any earlier success; each
	 * query then throws inside its try and returns an empty list.
	 */
	private static SQLiteDatabase db = null;
	/**
	 * Filled in as a side effect of openDatabase with the directory chosen by getFilepath.
	 */
	public static String DATABASE_PATH = "";
	private CityDBHelper dbHelper = null;

	private CityDB(Context context) {
		db = openDatabase(context);
	}

	public static CityDB getInstance(Context context) {
		if (null == mDb) {
			mDb = new CityDB(context);
		}
		return mDb;
	}

	/**
	 * Returns null when copying fails. If the file already exists, the copy is skipped and the
	 * existing file is opened as is.
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		DATABASE_PATH = getFilepath(context);
		String databaseFileName = DATABASE_PATH + "/" + DATABASE_NAME;
		try {
			// 数据库文件不存在时，从raw资源复制一份
			if (!new File(databaseFileName).exists()) {
				// 获得封装mydb文件的InputStream对象
				InputStream is = context.getResources().openRawResource(R.raw.mydb);
				FileOutputStream fos = new FileOutputStream(databaseFileName);
				try {
					// Copies in 512-byte chunks until read reports end of stream (-1).
					byte[] buffer = new byte[512];
					int count = 0;
					// 开始复制数据库文件
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					// Closing in finally releases both streams even when a write throws, before
					// the outer catch deletes the partial file.
					fos.close();
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 复制失败时删除残缺的文件，下次启动重新复制
			new File(databaseFileName).delete();
			return null;
		}
		try {
			// If opening throws, the method returns whatever handle the static field already held.
			db = SQLiteDatabase.openOrCreateDatabase(databaseFileName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Creates the directory, including missing parents, and returns its path without a trailing
	 * slash, which is why openDatabase inserts "/" before the file name.
	 */
	private static String getFilepath(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否存在 
		String filepath = "";
		if (sdCardExist) {
			//		获取文件路径
			filepath = "/sdcard/dradevik";
		} else {
			filepath = context.getFilesDir().getParent() + "/database"; // the app's own data directory (/data/data/com.dradevik)
		}

		File file = new File(filepath);
		if (!file.exists()) {//判断文件目录是否存在   
			file.mkdirs();
		}
		return file.getPath();

	}

	public void open() {
	}



	public List<Province> getProvinceList() {
		String sql = "select * from province";
		List<Province> list = new ArrayList<Province>();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					Province pro = new Province();
					pro.pid = cursor.getString(cursor.getColumnIndex("pid"));
					pro.pname = cursor.getString(cursor.getColumnIndex("pname"));
					Log.i("aa", pro.pid + "~~~" + pro.pname);
					list.add(pro);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The province id is bound as a query parameter rather than pasted into the SQL text.
	 */
	public List<City> getCityList(String pid) {
		String sql = "select * from city where pid=?";
		List<City> list = new ArrayList<City>();
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{pid});
			if (null != cursor) {
				while (cursor.moveToNext()) {
					City c = new City();
					c.pid = cursor.getString(cursor.getColumnIndex("pid"));
					c.cname = cursor.getString(cursor.getColumnIndex("cname"));
					c.cid = cursor.getString(cursor.getColumnIndex("cid"));
					list.add(c);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * The signature takes cid first, but the bind array lists pid then cid to match the order of
	 * the placeholders.
	 */
	public List<Area> getAreaList(String cid, String pid) {
		String sql = "select * from area where pid=? and cid=?";
		List<Area> list = new ArrayList<Area>();
		try {
			Cursor cursor = db.rawQuery(sql, new String[]{pid, cid});
			if (null != cursor) {
				while (cursor.moveToNext()) {
					Area a = new Area();
					a.pid = cursor.getString(cursor.getColumnIndex("pid"));
					a.aname = cursor.getString(cursor.getColumnIndex("aname"));
					a.cid = cursor.getString(cursor.getColumnIndex("cid"));
					a.aid = cursor.getString(cursor.getColumnIndex("aid"));
					list.add(a);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
