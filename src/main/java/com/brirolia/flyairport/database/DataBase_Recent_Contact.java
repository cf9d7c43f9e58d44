/*
 * Keeps recently used notification contacts in a one-table SQLite database. The constructor opens
 * it for writing, and close must be called when done. Rows are read newest first by their
 * autoincrement id. insertContact first deletes any row with the same number, so each number is
 * stored once and the latest save is on top.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.PhoneEntity;

import java.util.ArrayList;

/**
 * 最近使用的短信通知联系人, 每个号码只存一条, 最近使用的在前
 */
public class DataBase_Recent_Contact {

	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	public DataBase_Recent_Contact(Context context) {
		dbHelper = new SqliteHelper(context);
		// Opening here runs SqliteHelper.onCreate on first use, so the table exists before any
		// query.
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * 获取最近联系人, 最近使用的在前
	 */
	public ArrayList<PhoneEntity> getContacts() {
		ArrayList<PhoneEntity> list = new ArrayList<PhoneEntity>();
		Cursor cursor = db.query(SqliteHelper.TB_CONTACT, null, null, null, null, null,
				SqliteHelper.ID + " DESC");
		while (cursor.moveToNext()) {
			PhoneEntity entity = new PhoneEntity();
			entity.setName(cursor.getString(cursor.getColumnIndex(SqliteHelper.NAME)));
			entity.setPhoneNumber(cursor.getString(cursor.getColumnIndex(SqliteHelper.PHONE_NUMBER)));
			list.add(entity);
		}
		cursor.close();
		return list;
	}

	/**
	 * 保存联系人; 号码已存在时更新姓名并移到最前
	 */
	public void insertContact(PhoneEntity entity) {
		// Deleting first gives the number a new, highest id. Saving a known number under a new
		// name therefore replaces its row and moves it to the top.
		removeContact(entity);
		ContentValues values = new ContentValues();
		values.put(SqliteHelper.NAME, entity.getName());
		values.put(SqliteHelper.PHONE_NUMBER, entity.getPhoneNumber());
		db.insert(SqliteHelper.TB_CONTACT, SqliteHelper.ID, values);
	}

	/**
	 * 按号码删除联系人
	 */
	public void removeContact(PhoneEntity entity) {
		db.delete(SqliteHelper.TB_CONTACT, SqliteHelper.PHONE_NUMBER + " = ?",
				new String[] { String.valueOf(entity.getPhoneNumber()) });
	}

	public static class SqliteHelper extends SQLiteOpenHelper {
		public static final String DB_NAME = "recent_contact.db";
		public static final int DB_VERSION = 1;
		public static final String TB_CONTACT = "tb_contact";
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String PHONE_NUMBER = "phoneNumber";

		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_CONTACT + "(" + ID
					+ " integer primary key autoincrement," + NAME + " varchar,"
					+ PHONE_NUMBER + " varchar)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, discarding every stored contact.
			db.execSQL("DROP TABLE IF EXISTS " + TB_CONTACT);
			onCreate(db);
		}
	}
}
