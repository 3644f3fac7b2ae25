/*
 * Maps SQLite rows to and from objects by matching column names to public fields. When no table
 * name is given, the simple class name is used. Writes first run a SELECT * only to learn the
 * column names, then copy each matching non-empty String field into ContentValues. Several insert
 * paths run on new threads or a pool and return before the row is written. Condition strings
 * ("term") are pasted into the SQL after "where", and many entry points call open() so the handle
 * is renewed after close().
 */
package com.dradevik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradevik.utils.StringUtils;
import com.dradevik.utils.UtilsLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DB{
	
	/**
	 * Shared instance from getInstance; the constructor is public, so other instances with their
	 * own handles can also be made.
	 */
	private static DB mDb;
	private DBHelper dbHelper = null;
	private SQLiteDatabase db = null;

	public DB(Context context) {
		dbHelper = new DBHelper(context);
		db=dbHelper.getWritableDatabase();
	}

	public static DB getInstance(Context context) {
		if (null == mDb) {
			mDb = new DB(context);
		}
		return mDb;
	}

	/**
	 * Gets a fresh writable handle only when the current one reports closed, for example after
	 * close().
	 */
	public void open() {
		if (!db.isOpen())
			db = dbHelper.getWritableDatabase();
	}

	public void close() {
		try {
			if (null != db) {
				db.close();
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Term handling: empty gives no clause, and text without "where" is prefixed. For example,
	 * "age>3" becomes "select count(*) from T where age>3". Text that already holds "where" is
	 * used unchanged.
	 */
	public long getCount(String tableName, String term) {
		open();
		if (StringUtils.isNullOrEmpty(term)) {
			term = "";
		} else if (term.indexOf("where") == -1) {
			term = "where " + term;
		}
		Cursor cur = db.rawQuery("select count(*) from " + tableName + " " + term, null);
		// count(*) always yields exactly one row, so reading column 0 of the first row gives the
		// total.
		cur.moveToFirst();
		long count = cur.getLong(0);
		if (null != cur) {
			cur.close();
		}
		return count;
	}
	public long getCount(String tableName) {
		return getCount( tableName,  "");
	}
	public long getCount(Class<?> clazz, String term) {
		return  getCount( clazz.getSimpleName(),  term);
	}
	public long getCount(Class<?> clazz) {
		return  getCount( clazz.getSimpleName(),  "");
	}

	/**
	 * Runs on a new thread and returns at once. getField finds only public fields, so a missing
	 * field throws and is skipped by the empty catch. Non-String fields fail the cast and are
	 * skipped the same way. Null or empty values are left out of the insert.
	 */
	public void add(final Object obj,final String tableName){

		new Thread(new Runnable() {
			@Override
			public void run() {
				open();
				ContentValues values = new ContentValues();
				Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " " ,null);
				int col= cursor.getColumnCount();
				for (int i = 0; i < col; i++) {
					String name = cursor.getColumnName(i);
					try {
						Field f = obj.getClass().getField(name);
						if(!"_id".equals(name)||!"id".equals(name)){
							String value = (String) f.get(obj);
							if (!StringUtils.isNullOrEmpty(value)) {
								values.put(name, value);
							}
						}
					} catch (Exception e) {
					}
				}
				if(null != cursor) {
					cursor.close();
				}
				if (tableName.length() > 0) {
					db.insert(tableName, "", values);
				}
			}
		}).start();
	}
	/**
	 * Same mapping as add, but it runs on the caller's thread and does not call open() first.
	 */
	public void addNoThread(final Object obj,final String tableName){

		ContentValues values = new ContentValues();
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " ",null);
		int col= cursor.getColumnCount();
		for (int i = 0; i < col; i++) {
			String name = cursor.getColumnName(i);
			try {
				Field f = obj.getClass().getField(name);
				if(!"_id".equals(name)||!"id".equals(name)){
					String value = (String) f.get(obj);
					if (!StringUtils.isNullOrEmpty(value)) {
						values.put(name, value);
					}
				}
			} catch (Exception e) {
			}
		}
		if(null != cursor) {
			cursor.close();
		}
		if (tableName.length() > 0) {
			db.insert(tableName, "", values);
		}
	}
	/**
	 * Takes a column list computed once by addList and shared by all tasks. Each task builds its
	 * own ContentValues and inserts one row.
	 */
	class addRunnable implements Runnable{
		Object obj;
		List<String> list;
		String tableName;
		public addRunnable(Object obj, List<String> list, String tableName) {
			this.obj=obj;
			this.list=list;
			this.tableName=tableName;
		}
		@Override
		public void run() {
			ContentValues values = new ContentValues();
			for (String name : list) {
				try {
					Field f = obj.getClass().getField(name);
					if("_id".equalsIgnoreCase(name)&&"id".equalsIgnoreCase(name)){

					}else{
						String value = (String) f.get(obj);
						if (!StringUtils.isNullOrEmpty(value)) {
							values.put(name, value);
						}
					}
				} catch (Exception e) {
				}
			}
			db.insert(tableName, "", values);
		}
	}

	/**
	 * Submits one task per element to a pool of five threads. shutdown lets queued tasks finish
	 * but does not wait for them, so the method returns before the rows exist and their insert
	 * order is not fixed.
	 */
	public <T> void addList(final List<T> list, String tableName) {
		open();

		List<String> li= new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " " ,null);
		int col= cursor.getColumnCount();
		for (int i = 0; i < col; i++) {
			String name = cursor.getColumnName(i);
			li.add(name);
		}
		if(null != cursor) {
			cursor.close();
		}

		ExecutorService exec = Executors.newFixedThreadPool(5);
		for (final T obj : list) {
			exec.execute(new addRunnable(obj, li, tableName));
		}


		exec.shutdown();
	}

	public void add(Object obj){
		add(obj,obj.getClass().getSimpleName());
	}
	public void addNoThread(Object obj){
		addNoThread(obj,obj.getClass().getSimpleName());
	}

	/**
	 * 先删除符合条件的第一条信息，再新增一条
	 */
	public void addTerm(final Object obj,final String tableName, String term) {
		// The term gets the same "where" prefixing as in getCount.
		open();
		if (StringUtils.isNullOrEmpty(term)) {
			term = "";
		} else if (term.indexOf("where") == -1) {
			term = "where " + term;
		}
		final String sql = term;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no condition nothing is deleted. With one, the first matching row's id is
				// read and that row is deleted by _id. add then starts yet another thread for the
				// insert.
				if (!StringUtils.isNullOrEmpty(sql)) {
					Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " "+ sql, null);
					try {
						if(cursor.moveToFirst()){
							String id = cursor.getString(cursor.getColumnIndex("_ID"));
							delete( tableName, "_id='"+id+"'");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(null != cursor){
							cursor.close();
						}
					}
				}
				add(obj, tableName);
			}
		}).start();
	}
	/**
	 * 先删除符合条件的第一条信息，再新增一条
	 */
	public void addTerm(Object obj,String term) {
		addTerm(obj,obj.getClass().getSimpleName(),term);

	}
	/**
	 * 如果当前条件表格内数据量大于等于N，就删除最早一条，然后新增一条
	 */
	public void addNumData(final Object obj, final String tableName, final int num, String term, final String duplicateTerm) {
		open();
		String sql ="";
		if (StringUtils.isNullOrEmpty(term)) {
			sql = "";
		} else{
			sql = "where " + term;
		}
		final String sql2 = sql;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				try {
					// Example: num=10 and ten matching rows. The count 10 is at least 10, so the
					// matching row with the smallest _id is deleted. addTerm then applies
					// duplicateTerm and inserts. A null obj skips the deletion.
					if(null != obj && (getCount(tableName, sql2) >= num)){
						cursor = db.rawQuery("select min(_id) from " + tableName + " "+ sql2, null);
						cursor.moveToFirst();
						int id = cursor.getInt(0);
						delete( tableName, "_id='"+id+"'");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(null != cursor){
						cursor.close();
					}
				}
				
				addTerm(obj, tableName, duplicateTerm);
			}
		}).start();
	}
	/**
	 * 如果当前条件表格内数据量大于等于N，就删除最早一条，然后新增一条
	 */
	public void addNumData(Object obj, int num, String term, String duplicateTerm) {
		addNumData(obj, obj.getClass().getSimpleName(), num, term, duplicateTerm);
	}
	/**
	 * 如果当前条件表格内数据量大于等于N，就删除最早一条，然后新增一条
	 */
	public void addNumData(Object obj, int num, String duplicateTerm) {
		addNumData(obj, obj.getClass().getSimpleName(), num, "", duplicateTerm);
	}
	public void addNumData(Object obj, String tableName, int num,
			String duplicateTerm) {
		addNumData(obj, tableName, num, "", duplicateTerm);
	}

	public void delete(String tableName) {
		delete(tableName, "");
	}
	public void delete(Class<?> clazz) {
		delete(clazz.getSimpleName(), "");
	}
	public void delete(Class<?> clazz,String term) {
		delete(clazz.getSimpleName(), term);
	}
	/**
	 * Runs synchronously without calling open(). An empty term deletes every row in the table.
	 */
	public void delete(String tableName,String term) {
		String sql = "delete from " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		UtilsLog.e("sql", sql);
		db.execSQL(sql);
	}
	
	/**
	 * Creates one instance per row through the no-arg constructor. A column named _ID in any
	 * letter case is mapped to field "_id", and every value is set as a String. Unmatched columns
	 * are skipped. Returns null, not an empty list, when the query has no rows. If instantiation
	 * throws, the rows gathered so far are returned.
	 */
	public <T> List<T> getList(Class<T> clazz, String sql) {
		open();
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, null);
		boolean isHave = (cursor.getCount()>0);
		int col = cursor.getColumnCount();
		try {
			while (cursor.moveToNext()) {
				T t = clazz.newInstance();
				for (int i = 0; i < col; i++) {
					String name = cursor.getColumnName(i);
					if("_ID".equalsIgnoreCase(name)){
						name=name.toLowerCase();
					}
					try {
						Field f = t.getClass().getField(name);
						if(null != f)
							f.set(t, cursor.getString(i));
					} catch (Exception e) {
					}
				}
				if(null != t){
					list.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{

			if (null != cursor) {
				cursor.close();
			}
		}
		if(!isHave){
			list = null;
		}
		return list;
	}
	public <T> List<T> queryAll(Class<T> clazz, String term) {
		return queryAll(clazz,clazz.getSimpleName(),term);
	}
	
	public <T> List<T> queryAll(Class<T> clazz, String tableName, String term) {
		String sql = "SELECT * FROM " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		return getList(clazz, sql);
	}
	public <T> List<T> queryAll(Class<T> clazz) {
		return queryAll(clazz, "");
	}
	public <T> List<T> queryAll(Class<T> clazz,int size,int page) {
		return queryAll(clazz,"",size,page);
	}
	
	public <T> List<T> queryAll(Class<T> clazz,String term,int size,int page) {
		return queryAll(clazz, clazz.getSimpleName(), term,size,page);
	}
	public <T> List<T> queryAll(Class<T> clazz, String tableName, String term,int size,int page) {
		String sql = "SELECT * FROM " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		// Newest _id first, with page counted from zero. For example, size=20 and page=2 give
		// "Limit 20 Offset 40", which returns rows 41 to 60 of that order.
		sql += " order by _id desc ";
		sql += " Limit " + size + " Offset " + page*size;
		UtilsLog.e("sql", sql);
		return getList(clazz, sql);
	}

	/**
	 * Maps only the first row. Returns null when the query has no rows, or when instantiation
	 * fails.
	 */
	public <T> T getBean(Class<T> clazz, String sql) {
		open();
		T t = null;
		Cursor cursor = db.rawQuery(sql, null);
		boolean isHave = (cursor.getCount()>0);
		try {
			t = clazz.newInstance();
			int col = cursor.getColumnCount();
			if (cursor.moveToFirst()) {
				for (int i = 0; i < col; i++) {
					String name = cursor.getColumnName(i);
					if("_ID".equalsIgnoreCase(name)){
						name=name.toLowerCase();
					}
					try {
						Field f = t.getClass().getField(name);
						if(null != f)
							f.set(t, cursor.getString(i));
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null != cursor) {
				cursor.close();
			}
		}
		return isHave?t:null;
	}
	public <T> T queryObj(Class<T> clazz,String term) {
		return queryObj(clazz,clazz.getSimpleName(),term);
	}
	public <T> T queryObj(Class<T> clazz,String tableName,String term) {
		String sql = "SELECT * FROM " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		UtilsLog.e("sql", sql);
		return getBean(clazz, sql);
	}
	/**
	 * 获取到表里最新的一条数据，条件为再加上term
	 */
	public <T> T queryFirst(Class<T> clazz,String term) {
		return queryFirst(clazz,clazz.getSimpleName(),term);
	}
	/**
	 * 获取到表里最新的一条数据，条件为再加上term
	 */
	public <T> T queryFirst(Class<T> clazz,String tableName,String term) {
		// Example: term "type='a'" builds SELECT * FROM T where _id=(select max(_id) from T where
		// type='a' ), which is the matching row with the largest _id.
		String sql = "where _id=(select max(_id) from " + tableName + " ";
		if (StringUtils.isNullOrEmpty(term)) {
			sql += " )";
		} else {
			sql += "where "+term+" )";
		}
		sql = "SELECT  * FROM " + tableName + " " + sql+" ";
		UtilsLog.e("sql", sql);
		return getBean(clazz, sql);
	}
	
	
	public <T> T queryFirst(Class<T> clazz) {
		return queryFirst(clazz, "");
	}

	public <T> List<String> queryStrings(Class<T> clazz,String term,String name) {
		return queryStrings(clazz.getSimpleName(), term, name);
	}
	public <T> List<String> queryStrings(String tableName,String name) {
		return queryStrings(tableName, "", name);
	}
	/**
	 * name serves both as the select list and as the column looked up in each row. Returns null
	 * when no rows match.
	 */
	public <T> List<String> queryStrings(String tableName,String term,String name) {
		open();
		List<String> list = new ArrayList<String>();
		String sql = "SELECT " + name + " FROM " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		UtilsLog.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, null);
		boolean isHave = (cursor.getCount()>0);
		try {
			while (cursor.moveToNext()) {
				String s = cursor.getString(cursor.getColumnIndex(name));
				list.add(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null != cursor) {
				cursor.close();
			}
		}
		if(!isHave){
			list = null;
		}
		return list;
	}
	
	public <T> List<String> queryStrings(Class<T> clazz,String name) {
		return queryStrings(clazz, "", name);
	}
	
	
	public <T> String queryString(Class<T> clazz,String term,String name) {
		return queryString(clazz.getSimpleName(), term, name);
	}
	public <T> String queryString(String tableName,String name) {
		return queryString(tableName, "", name);
	}
	/**
	 * Joins the values with a trailing comma. For example, rows "a" and "b" give "a,b,", and a
	 * NULL value is appended as "null". Returns null when no rows match.
	 */
	public <T> String queryString(String tableName,String term,String name) {
		open();
		String result = null;
		StringBuffer sb = new StringBuffer();
		String sql = "SELECT " + name + " FROM " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		UtilsLog.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, null);
		boolean isHave = (cursor.getCount()>0);
		try {
			while (cursor.moveToNext()) {
				String s = cursor.getString(cursor.getColumnIndex(name));
				sb.append(s).append(",");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null != cursor) {
				cursor.close();
			}
		}
		if(isHave){
			result = sb.toString();
		}
		return result;
	}
	
	public <T> String queryString(Class<T> clazz,String name) {
		return queryString(clazz, "", name);
	}

	public <T> boolean isExist(Class<T> clazz,String term) {
		return isExist(clazz.getSimpleName(),term);
	}
	/**
	 * An exception while reading leaves count at 0, so the result is false.
	 */
	public <T> boolean isExist(String tableName,String term) {
		boolean isExist = false;
		open();
		String sql = "SELECT count(*) FROM " + tableName + " "+ (StringUtils.isNullOrEmpty(term)?"":"where "+term);
		UtilsLog.e("sql", sql);
		Cursor cursor = db.rawQuery(sql, null);
		int count = 0;
		try {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (null != cursor) {
				cursor.close();
			}
		}
		if(count > 0)
			isExist=true;
		return isExist;
	}
	
	public <T> boolean isExist(String tableName) {
		return isExist(tableName, "");
	}	
	public <T> boolean isExist(Class<T> clazz) {
		return isExist(clazz, "");
	}

	/**
	 * Compares table names from sqlite_master by exact, case-sensitive equality, stopping at the
	 * first match.
	 */
	public boolean isDBExist(String table){
		boolean result = false;  
		Cursor cursor = null;  
		cursor = db.rawQuery("select name from sqlite_master WHERE type = 'table';", null);  
		for(int i = 0; i < cursor.getCount(); i++){  
			cursor.moveToNext();  
			String name = cursor.getString(0);  
			if(table.equals(name)){  
				result = true;  
				break;  
			}  
		}  
		cursor.close();
		return result;  
	}  

	/**
	 * Does not call open(). The where text is used as a selection without arguments, and the
	 * caller must close the returned cursor.
	 */
	public <T> Cursor getCursor(Class<T> clazz, String[] selectColumn, String where) {
		return db.query(clazz.getSimpleName(), selectColumn, where, null, null, null, null);
	}
	
	public void updateData(String sql){
		db.execSQL(sql);
	}
}
