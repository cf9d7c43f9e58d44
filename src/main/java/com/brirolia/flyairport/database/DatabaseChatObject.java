/*
 * Keeps a local SQLite cache of chat-object entries for an airport and decides when that cache
 * needs refreshing. The constructor opens a writable database. isExpire compares the update time
 * stored on the cached rows with the data from DataBase_ServerData_Update, and it also records
 * that server time on the instance. updateDatas then clears the table and inserts the new list
 * through generateValues, which stamps every row with that recorded time. getList reads rows back
 * by one column's value, and close releases the database and helper.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.ChatObjectEntity;

import java.util.ArrayList;
import java.util.Date;

public class DatabaseChatObject {
	public static final String CONNECTID = "connectId";
	public static final String AIRPORTID = "airportId";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String SERVERTYPE = "serverType";
	public static final String STATUS = "status";
	public static final String IMAGEURL = "imageUrl";
	public static final String ID = "_id";
	public static final String UPDATE_TIME = "update_time";
	private ChatObjectHelper dbHelper = null;
	private SQLiteDatabase db = null;
	private Context mContext = null;
	/**
	 * The update time read from the first cached row during the last isExpire call.
	 */
	private String update_time;
	/**
	 * Set by isExpire and written into every inserted row by generateValues, so isExpire should
	 * run before insertDatas or updateDatas on the same instance.
	 */
	private String server_update_time = null;

	public DatabaseChatObject(Context context) {
		mContext = context;
		dbHelper = new ChatObjectHelper(mContext, ChatObjectHelper.DB_NAME,
				null, ChatObjectHelper.DB_VERSION);
		// Every other method uses db, so none of them may be called after close(), which sets it
		// to null.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * 判断是否更新过期，将服务器的更新时间存入DB中
	 */
	public boolean isExpire() {

		// Starts true, so an empty table or a row with no stored time both count as expired.
		boolean isExpire = true;
		Cursor cursor = db.query(ChatObjectHelper.TABLE_NAME, null, null, null,
				null, null, null, null);
		DataBase_ServerData_Update dbsu = new DataBase_ServerData_Update(
				mContext);
		// Read before the row count is checked, so even when the table is empty the next insert
		// still stamps rows with this server time.
		server_update_time = dbsu
				.getDbDateInfo(DataBase_ServerData_Update.TYPE_AIRPORT_COMMUNICATIONLIST);
		if (cursor.getCount() == 0) {
			cursor.close();
			dbsu.close();
		} else {
			// Only the first row is examined, because one insertDatas call gives every row the
			// same update_time.
			cursor.moveToFirst();

			update_time = cursor.getString(cursor
					.getColumnIndex(DatabaseChatObject.UPDATE_TIME));
			cursor.close();
			if (update_time == null) {
				dbsu.close();
			} else {
				// Parses the text that generateValues stored from the server time.
				Date dbDate = new Date(update_time);

				// The result becomes false only when the helper reports the stored date as not
				// expired for this list type.
				if (!dbsu
						.isExpire(
								DataBase_ServerData_Update.TYPE_AIRPORT_COMMUNICATIONLIST,
								dbDate)) {
					isExpire = false;
				}
				dbsu.close();
			}

		}

		return isExpire;
	}

	public void insertDatas(ArrayList<ChatObjectEntity> chat_object_data) {
		for (ChatObjectEntity data : chat_object_data) {
			// The values never include _id, so SQLite assigns a new key to each row, and ID only
			// serves as the null-column hack.
			db.insert(ChatObjectHelper.TABLE_NAME, ID, generateValues(data));
		}
	}

	public void updateDatas(ArrayList<ChatObjectEntity> list) {
		// Removes every row first, so afterwards the table holds exactly the given list.
		db.delete(ChatObjectHelper.TABLE_NAME, null, null);
		insertDatas(list);
	}

	private ContentValues generateValues(ChatObjectEntity data) {
		ContentValues values = new ContentValues();
		values.put(CONNECTID, data.getConnectId());
		values.put(AIRPORTID, data.getAirportId());
		values.put(NAME, data.getName());
		values.put(DESCRIPTION, data.getDescription());
		values.put(SERVERTYPE, data.getServerType());
		values.put(STATUS, data.getStatus());
		values.put(IMAGEURL, data.getImageUrl());
		// This is the value last read by isExpire on this instance. It is null if isExpire has not
		// run.
		values.put(UPDATE_TIME, server_update_time);
		return values;
	}

	class ChatObjectHelper extends SQLiteOpenHelper {
		static final String TABLE_NAME = "chat_object_table";
		static final String DB_NAME = "chat_object.db";
		static final int DB_VERSION = 1;

		public ChatObjectHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The _id column is an integer primary key, so its values are assigned automatically
			// on insert.
			db.execSQL("create table if not exists "
					+ TABLE_NAME
					+ "(_id integer primary key,connectId integer,airportId integer, name varchar,description varchar,serverType ingeter,status ingeter,imageUrl varchar,update_time varchar)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all cached rows, so the next isExpire call reports expired.
			db.execSQL("drop table if exists " + TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * The type argument is a column name and typeInfo is the value it must equal. The method
	 * returns null rather than an empty list when nothing matches.
	 */
	public ArrayList<ChatObjectEntity> getList(String type, String typeInfo) {

		Cursor cursor = null;
		ChatObjectEntity data = null;
		ArrayList<ChatObjectEntity> list = new ArrayList<ChatObjectEntity>();

		cursor = db.query(ChatObjectHelper.TABLE_NAME, null, type + "=?",
				new String[] { String.valueOf(typeInfo) }, null, null, null,
				null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			data = new ChatObjectEntity();
			// Integer columns are turned back into strings because the entity's setters take text
			// and parse it.
			data.setConnectId(cursor.getInt(cursor
					.getColumnIndex(DatabaseChatObject.CONNECTID))
					+ "");
			data.setAirportId(cursor.getInt(cursor
					.getColumnIndex(DatabaseChatObject.AIRPORTID))
					+ "");
			data.setName(cursor.getString(cursor
					.getColumnIndex(DatabaseChatObject.NAME)));

			data.setDescription(cursor.getString(cursor
					.getColumnIndex(DatabaseChatObject.DESCRIPTION)));
			data.setServerType(cursor.getInt(cursor
					.getColumnIndex(DatabaseChatObject.SERVERTYPE))
					+ "");
			data.setStatus(cursor.getInt(cursor
					.getColumnIndex(DatabaseChatObject.STATUS))
					+ "");
			data.setImageUrl((cursor.getString(cursor
					.getColumnIndex(DatabaseChatObject.IMAGEURL))));
			list.add(data);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

}
