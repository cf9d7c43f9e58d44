/*
 * Keeps a table of per-type update timestamps in its own SQLite database, "upgrade.db". The
 * constructor opens one writable handle, and every method uses it until close() releases it.
 * updateInfo replaces the whole table from a map of type names to epoch milliseconds and stamps
 * each row with the current time. isExpire and getDbDateInfo look up the stored time for one type
 * name.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DataBase_ServerData_Update {
	
	private SQLiteDatabase db;
	private SqliteHelper dbHelper;
	/**
	 * The lookups match on this column name; they find rows only because it equals
	 * SqliteHelper.TYPE, the column that insertInfo writes.
	 */
	public static final String INFO_TYPE = "type";
	public static final String INFO_UPDATE_TIME = "updatedate";

	public static final String TYPE_AIRPORT_LIST = "airportList";
	public static final String TYPE_AIRPORT_TRAFFIC = "airportTraffic";
	public static final String TYPE_AIRPORT_CHECKINLIST = "checkInList";
	public static final String TYPE_AIRPORT_COMMUNICATIONLIST = "communicationList";
	public static final String TYPE_AIRPORT_SERVICES = "airportServices";
	public static final String TYPE_AIRPORT_HOTLINE = "airportHotline";
	public static final String TYPE_AIRPORT_WIFICONFIG = "wifiConfig";
	public static final String TYPE_SUPPORTED_AIRPORT= "supportAirportList";
	
	public static final String TYPE_MAP = "mapList";
	
	public static final String TYPE_AIRLINE_DISCLAIMER = "disclaimer";
	public static final String TYPE_AIRLINE_LUGGAGE_RULE = "airlineList";

	/**
	 * Opening the writable database here runs SqliteHelper.onCreate on first use, so the table
	 * exists before any query; nothing reopens the handle after close().
	 */
	public DataBase_ServerData_Update(Context ctx) {
		dbHelper = new SqliteHelper(ctx, null);
		db = dbHelper.getWritableDatabase();
	}
	
	public void close() {
		db.close();
		dbHelper.close();
	}
	
	/**
	 * 判断获取的数据是否过期
	 * @param typeName 类型
	 * @param compareTime 与上次获取的时间进行比较，判断数据是否过期
	 * @return
	 */
	public boolean isExpire(String typeName, Date compareTime) {
		// Finds the row whose type equals typeName; if several rows share that type, only the
		// first one is read.
		Cursor cursor = db.query(SqliteHelper.TB_UPDATE, null, INFO_TYPE + "= ?",
				new String[]{String.valueOf(typeName)}, null, null, null, null);
		boolean result;
		// A missing row counts as expired, and so does a row whose stored time is NULL.
		if (cursor.getCount() == 0) {
			cursor.close();
			result = true;
		} else {
			cursor.moveToFirst();
			String dbUpdateTime = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.TYPE_UPDATE_TIME));
			cursor.close();
			if (dbUpdateTime == null) {
				result = true;
			} else {

				// The stored text was written by insertInfo with the "yyyy/MM/dd HH:mm:ss" pattern
				// and is parsed back here with the Date(String) constructor.
				Date dateDB = new Date(dbUpdateTime);
				// The result is true only when the stored time is strictly later than compareTime:
				// a stored time one second later gives compareTo 1 and true, while equal times
				// give 0 and false.
				result = dateDB.compareTo(compareTime) > 0;
			}
		}
		return result;
	}
	
	/**
	 * 获取更新的时间
	 * @param typeName
	 * @return String 返回值
	 */
	public String getDbDateInfo(String typeName) {
		String getTime = null;
		// Returns the raw stored text of the first matching row, or null when typeName has no row.
		Cursor cursor = db.query(SqliteHelper.TB_UPDATE, null, INFO_TYPE + "= ?", new String[]{new String(typeName)}, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			getTime = cursor.getString(cursor
					.getColumnIndex(SqliteHelper.TYPE_UPDATE_TIME));
			cursor.close();
		}
		return getTime;
	}

	/**
	 * Each map entry becomes one row: the key goes in the type column and the value, in epoch
	 * milliseconds, is formatted as text. timeNow is computed once, so every row of one call gets
	 * the same value. A null map value throws when it is unboxed for new Date.
	 */
	private void insertInfo(HashMap<String, Long> infos) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String timeNow = sdf.format(new Date());
		Set<String> keys = infos.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String s = it.next();
			Long updatetime = infos.get(s);
			ContentValues values = new ContentValues();
			values.put(SqliteHelper.TYPE, s);
			values.put(SqliteHelper.TYPE_UPDATE_TIME,
					sdf.format(new Date(updatetime)));
			values.put(SqliteHelper.UPDATE_TIME, timeNow);
			db.insert(SqliteHelper.TB_UPDATE, SqliteHelper.ID, values);
		}

	}

	public void updateInfo(HashMap<String, Long> infos) {
		// Deleting every row first means the table afterwards holds exactly the entries of infos,
		// and an empty map leaves it empty.
		db.delete(SqliteHelper.TB_UPDATE, null, null);
		insertInfo(infos);
	}

	/**
	 * 用于更新数据库的类，主要用于控制应用升级时，需要执行的数据库方法
	 * */
	public static class SqliteHelper extends SQLiteOpenHelper {
		private static final String DB_NAME = "upgrade.db";
		private static final int DB_VERSION = 1;
		public static final String TB_UPDATE = "tb_upgrade";
		public static final String TYPE_UPDATE_TIME = "type_update_time";
		public static final String ID = "_id";
		public static final String TYPE = "type";
		// 更新表中，记录上次更新的时间
		public static final String UPDATE_TIME = "update_time";

		public SqliteHelper(Context context, SQLiteDatabase.CursorFactory factory) {
			super(context, DB_NAME, factory, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 通过execSQL() 方法执行SQL语句
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS " + TB_UPDATE
					+ "(_id integer primary key,");
			sb.append(TYPE + " nvarchar,");
			sb.append(TYPE_UPDATE_TIME + " nvarchar,");
			sb.append(UPDATE_TIME + " nvarchar)");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and recreates it empty, so all stored timestamps are lost
			// when DB_VERSION rises.
			db.execSQL("DROP TABLE IF EXISTS " + TB_UPDATE);
			onCreate(db);
		}

	}
}
