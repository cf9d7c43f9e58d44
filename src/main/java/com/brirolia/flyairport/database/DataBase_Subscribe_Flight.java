/*
 * Stores subscribed flights in a local SQLite table and hands them back as FlightEntity objects.
 * getInstance returns one shared instance, which stays open while a reference count is positive,
 * so each getInstance call must be matched by one close. Writes turn an entity into ContentValues
 * through generateContentValuesByFlightEntity, and reads turn rows back into entities through
 * getFlightFromCursor. Single-flight lookups, updates and deletes all find rows with the where
 * clause from buildSelectionString, which uses flight number, date and both airport codes. An
 * isHistory column splits the rows into current and history lists.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.FlightEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase_Subscribe_Flight {

	private SQLiteDatabase db;
	private SqliteHelper dbHelper;
	/**
	 * The one shared instance, created lazily under mLock. It is cleared when the last reference
	 * closes, so the next getInstance opens a new database handle.
	 */
	private static DataBase_Subscribe_Flight instance = null;

	/**
	 * Counts getInstance calls not yet matched by close; the database is released only when the
	 * count drops back to zero.
	 */
	private static int refrenceCount = 0;
	private static final Object mLock = new Object();

	/**
	 * FLIGHT_DATE is stored and matched as text in this pattern. Two dates one second apart give
	 * different strings, and a lookup then finds no row. sdf1 keeps departure and arrival times as
	 * time of day only. The single shared instance owns both formatters.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");

	/**
	 * Only the context passed on the first call opens the database; later calls' contexts are
	 * ignored while the instance exists.
	 */
	public static DataBase_Subscribe_Flight getInstance(Context context) {
		synchronized (mLock) {
			if (instance == null)
				instance = new DataBase_Subscribe_Flight(context);
			refrenceCount++;
			return instance;
		}
	}

	private DataBase_Subscribe_Flight(Context context) {
		dbHelper = new SqliteHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	public void close() {
		synchronized (mLock) {
			refrenceCount--;
			// Only the last holder's close releases the database; earlier calls just decrement the
			// count.
			if (refrenceCount == 0) {
				db.close();
				dbHelper.close();
				instance = null;
			}
		}

	}

	/**
	 * 获取本地数据库的航班数据
	 * @param historyFlightBool 是否为历史航班
	 * @return
	 */
	public ArrayList<FlightEntity> getFlightListRecord(boolean historyFlightBool) {
		// This unfiltered query only checks whether the table has any row; an empty table returns
		// a new empty list without running the second query.
		Cursor cursor = db.query(SqliteHelper.TB_FLIGHT, null, null, null, null,
				null, null, null);

		ArrayList<FlightEntity> flightList = null;
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
			return new ArrayList<FlightEntity>();
		}
		cursor.close();
		String whereClause;
		// Picks current rows (0) or history rows (1). Rows whose isHistory is NULL, as
		// insertFlightList writes with a null flag, match neither filter and are never returned
		// here.
		if (historyFlightBool){
			whereClause = SqliteHelper.IS_HISTORY_FLIGHT + "=1" ;
		}else{
			whereClause = SqliteHelper.IS_HISTORY_FLIGHT + "=0" ;
		}

		cursor = db.query(SqliteHelper.TB_FLIGHT, null, whereClause, null, null,
				null, null, null);

		flightList = new ArrayList<FlightEntity>(cursor.getCount());
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop adds
		// nothing and the list comes back empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FlightEntity f = getFlightFromCursor(cursor);
			flightList.add(f);
			cursor.moveToNext();
		}
		cursor.close();
		return flightList;
	}

	/**
	 * Reads the current row by column name, so column order in the table does not matter. The date
	 * text is parsed back with the Date(String) constructor, and the two integer columns are
	 * turned into strings, so a stored unread count of 3 becomes "3".
	 */
	private FlightEntity getFlightFromCursor(Cursor cursor) {

		FlightEntity f = new FlightEntity();
		f.setFlightId(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_ID)));
		f.setFlightNo(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_NO)));
		f.setAirLine(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_AIRLINE)));
		f.setAirlineShortName(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_AIRLINE_SHORTNAME)));
		f.setFlightStatus(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_STATUS)));
		f.setStatus(cursor.getString(cursor.getColumnIndex(SqliteHelper.STATUS)));
		Date date = new Date(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DATE)));
		f.setFlightDate(date);
		f.setDepCode(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DEP_AIRPORT_CODE)));
		f.setDesCode(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DES_AIRPORT_CODE)));
		f.setDepCity(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DEP_CITY)));
		f.setDesCity(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DES_CITY)));
		f.setDepAirport(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DEP_AIRPORT)));
		f.setDesAirport(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DES_AIRPORT)));
		f.setDepTime(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DEP_TIME)));
		f.setDesTime(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DES_TIME)));
		f.setDepTerminal(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DEP_TERMINAL)));
		f.setDesTerminal(cursor.getString(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_DES_TERMINAL)));
		f.setSubscribeFlightId((cursor.getInt(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_SUBSCRIBE_ID)) + ""));
		f.setUnreadNum((cursor.getInt(cursor
				.getColumnIndex(SqliteHelper.FLIGHT_NOTIFICATION_UNREAD_NUMBER)) + ""));
		return f;
	}

	/*
	 * 关于insert 返回值说明。：Returns -1 if a failure occurred
	 */
	
	/**
	 * 更新本地数据库
	 * @param flightRecord 新增或者更新的航班信息
	 */
	public void updateFlight(FlightEntity flightRecord) {

		// The match uses flight number, date, departure code and destination code. Insert stores
		// a newly followed flight as current. Update leaves the row's existing isHistory unchanged,
		// because no flag is passed.
		if (!isFlightAlreadyExist(flightRecord)) {
			db.insert(SqliteHelper.TB_FLIGHT, SqliteHelper.ID,
					generateContentValuesByFlightEntity(flightRecord, false));
		} else {
			String whereClause = buildSelectionString(flightRecord);
			// When several rows match the four keys, update rewrites all of them.
			db.update(SqliteHelper.TB_FLIGHT,
					generateContentValuesByFlightEntity(flightRecord, null),
					whereClause, null);

		}

	}

	/**
	 * 判断“我的订阅航班”是否以及存在
	 * @param flightRecord
	 */
	public boolean isFlightAlreadyExist(FlightEntity flightRecord) {
		// Any number of matching rows counts as existing. It uses the same where clause as
		// updateFlight and deleteSubscribeFlight, so all three agree on which rows are the same
		// flight.
		Cursor cursor = db.query(SqliteHelper.TB_FLIGHT, null,
				buildSelectionString(flightRecord), null, null, null, null,
				null);
		int count = cursor.getCount();
		cursor.close();
		
		return count > 0;
	}

	/**
	 * 返回指定订阅航班的详细信息
	 * @param flightRecord 指定订阅航班的基本信息（航班号，日期，出发地，目的地）
	 * @return 返回某指定航班的详细信息
	 */
	public FlightEntity getSubscribeFlightDetailInfo(FlightEntity flightRecord) {
		
		// Only the flight number, date and two airport codes of flightRecord are read; null is
		// returned when no row matches them.
		String whereClause = buildSelectionString(flightRecord);
		Cursor cursor = db.query(SqliteHelper.TB_FLIGHT, null, whereClause,
				null, null, null, null, null);
		FlightEntity f = null;
		// 如果搜索为null，或者为空值，则返回null；否则返回指定的航班
		if (cursor == null || cursor.getCount() == 0) {
			cursor.close();
		} else {
			cursor.moveToFirst();
			// Only the first matching row is read.
			if (!cursor.isAfterLast()) {
				f = getFlightFromCursor(cursor);
			}
			cursor.close();
		}
		return f;
	}

	/**
	 * 删除“我的订阅航班”中的指定航班
	 * @param flightRecord
	 */
	public void deleteSubscribeFlight(FlightEntity flightRecord) {
		String whereClause = buildSelectionString(flightRecord);
		// Removes every row matching the four keys, current or history alike, including duplicates
		// added by insertFlightList.
		db.delete(SqliteHelper.TB_FLIGHT, whereClause, null);
	}
	
	/**
	 * 本地数据库sql语句的构造方法
	 * @param flightRecord 指定的航班信息
	 * @return selection sql语句中where条件的，航班参数选择方法
	 */
	private String buildSelectionString(FlightEntity flightRecord) {
		// Text values go through escapeSql and are wrapped in single quotes; the date is formatted
		// with sdf. For flight AB123 from PEK to SHA the clause reads flightNo='AB123' and
		// flightDate='<formatted date>' and depCode='PEK' and desCode='SHA'.
		String whereClause = SqliteHelper.FLIGHT_NO + "='"
				+ escapeSql(flightRecord.getFlightNo()) + "'";
		whereClause += " and " + SqliteHelper.FLIGHT_DATE + "='"
				+ sdf.format(flightRecord.getFlightDate()) + "'";
		whereClause += " and " + SqliteHelper.FLIGHT_DEP_AIRPORT_CODE + "='"
				+ escapeSql(flightRecord.getDepCode()) + "'";
		whereClause += " and " + SqliteHelper.FLIGHT_DES_AIRPORT_CODE + "='"
				+ escapeSql(flightRecord.getDesCode()) + "'";
		return whereClause;
	}

	// 转义单引号，避免拼接的sql语句被破坏
	private static String escapeSql(Object value) {
		// Doubling each quote keeps it inside the SQL string literal, so O'Hare becomes O''Hare;
		// String.valueOf turns null into the text null instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

	public void clearSubscirbeDB(){
		// Removes every row, both current and history.
		db.delete(SqliteHelper.TB_FLIGHT, null, null);
	}
	
	/**
	 * Rows are inserted without checking isFlightAlreadyExist, so passing the same flight again
	 * creates duplicate rows; a null isHistoryFlight stores NULL in isHistory.
	 */
	public void insertFlightList(ArrayList<FlightEntity> flightList, Boolean isHistoryFlight) {
		for (FlightEntity f : flightList) {
			// 将FlightEntity转换成ContentValues
			db.insert(SqliteHelper.TB_FLIGHT, SqliteHelper.ID,
					generateContentValuesByFlightEntity(f, isHistoryFlight));
		}
	}

	private ContentValues generateContentValuesByFlightEntity(
			FlightEntity flightEntity, Boolean isHistoryFlight) {

		ContentValues cv = new ContentValues();
		// flightId, subscribeFlightId and unreadNum must be numeric strings, because
		// Integer.valueOf throws NumberFormatException otherwise, including for null.
		cv.put(SqliteHelper.FLIGHT_ID, Integer.valueOf(flightEntity.getFlightId()));
		cv.put(SqliteHelper.FLIGHT_NO, flightEntity.getFlightNo());
		// 航空公司名称（上海航空、中国国航）
		cv.put(SqliteHelper.FLIGHT_AIRLINE, flightEntity.getAirLine());
		cv.put(SqliteHelper.FLIGHT_AIRLINE_SHORTNAME, flightEntity.getAirlineShortName());
		// 航班当前状态
		cv.put(SqliteHelper.FLIGHT_STATUS, flightEntity.getFlightStatus());
		// 可用状态
		cv.put(SqliteHelper.STATUS, flightEntity.getStatus());
		cv.put(SqliteHelper.FLIGHT_DATE, sdf.format(flightEntity.getFlightDate()));
		cv.put(SqliteHelper.FLIGHT_DEP_AIRPORT_CODE, flightEntity.getDepCode());
		cv.put(SqliteHelper.FLIGHT_DES_AIRPORT_CODE, flightEntity.getDesCode());
		cv.put(SqliteHelper.FLIGHT_DEP_CITY, flightEntity.getDepCity());
		cv.put(SqliteHelper.FLIGHT_DES_CITY, flightEntity.getDesCity());
		// 出发机场名称、到达机场名称
		cv.put(SqliteHelper.FLIGHT_DEP_AIRPORT, flightEntity.getDepAirport());
		cv.put(SqliteHelper.FLIGHT_DES_AIRPORT, flightEntity.getDesAirport());
		cv.put(SqliteHelper.FLIGHT_DEP_TIME, sdf1.format(flightEntity.getDepTime()));
		cv.put(SqliteHelper.FLIGHT_DES_TIME, sdf1.format(flightEntity.getDesTime()));
		// 出发候机楼、到达候机楼
		cv.put(SqliteHelper.FLIGHT_DEP_TERMINAL, flightEntity.getDepTerminal());
		cv.put(SqliteHelper.FLIGHT_DES_TERMINAL, flightEntity.getDesTerminal());
		cv.put(SqliteHelper.FLIGHT_SUBSCRIBE_ID,
				Integer.valueOf(flightEntity.getSubscribeFlightId()));
		cv.put(SqliteHelper.FLIGHT_NOTIFICATION_UNREAD_NUMBER,
				Integer.valueOf(flightEntity.getUnreadNum()));
		// With a null flag the column is left out, so an insert stores NULL and an update keeps
		// the row's existing value.
		if (isHistoryFlight != null) {
			cv.put(SqliteHelper.IS_HISTORY_FLIGHT,
					isHistoryFlight ? 1 : 0);
		}
		return cv;

	}

	/**
	 * 用于更新数据库的类，主要用于控制应用升级时，需要执行的数据库方法
	 * */
	private class SqliteHelper extends SQLiteOpenHelper {
		public static final String DB_NAME = "flight_subscribe.db";
		public static final int DB_VERSION = 1;
		public static final String TB_FLIGHT = "tb_flight";
		public static final String ID = "_id";

		public static final String FLIGHT_ID = "flightId";
		public static final String FLIGHT_NO = "flightNo";
		// 航空公司名称（上海航空、中国国航）
		public static final String FLIGHT_AIRLINE = "airLine";
		public static final String FLIGHT_AIRLINE_SHORTNAME = "airlineShortName";
		// 航班当前状态
		public static final String FLIGHT_STATUS = "flightStatus";
		// 可用状态
		public static final String STATUS = "status";
		public static final String FLIGHT_DATE = "flightDate";
		public static final String FLIGHT_DEP_AIRPORT_CODE = "depCode";
		public static final String FLIGHT_DES_AIRPORT_CODE = "desCode";
		public static final String FLIGHT_DEP_CITY = "depCity";
		public static final String FLIGHT_DES_CITY = "desCity";
		// 出发机场名称、到达机场名称
		public static final String FLIGHT_DEP_AIRPORT = "depAirport";
		public static final String FLIGHT_DES_AIRPORT = "desAirport";
		public static final String FLIGHT_DEP_TIME = "depTime";
		public static final String FLIGHT_DES_TIME = "desTime";
		// 出发候机楼、到达候机楼
		public static final String FLIGHT_DEP_TERMINAL = "depTerminal";
		public static final String FLIGHT_DES_TERMINAL = "desTerminal";

		public final static String FLIGHT_SUBSCRIBE_ID ="subcribeFlightId";
		public static final String FLIGHT_NOTIFICATION_UNREAD_NUMBER ="unreadNum";

		/**
		 * Holds 1 for history rows and 0 for current ones, or NULL when the row was written
		 * without a flag.
		 */
		public static final String IS_HISTORY_FLIGHT = "isHistory";

		public SqliteHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 通过execSQL() 方法执行SQL语句
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS " + TB_FLIGHT
					+ "(_id integer primary key,");
			sb.append(FLIGHT_ID + " varchar,");
			sb.append(FLIGHT_NO + " varchar,");
			sb.append(FLIGHT_AIRLINE + " varchar,");
			sb.append(FLIGHT_AIRLINE_SHORTNAME + " varchar,");
			sb.append(FLIGHT_STATUS + " varchar,");
			sb.append(STATUS + " varchar,");
			sb.append(FLIGHT_DATE + " varchar,");
			sb.append(FLIGHT_DEP_AIRPORT_CODE + " varchar,");
			sb.append(FLIGHT_DES_AIRPORT_CODE + " varchar,");
			sb.append(FLIGHT_DEP_CITY + " varchar,");
			sb.append(FLIGHT_DES_CITY + " varchar,");
			sb.append(FLIGHT_DEP_AIRPORT + " varchar,");
			sb.append(FLIGHT_DES_AIRPORT + " varchar,");
			sb.append(FLIGHT_DEP_TIME + " varchar,");
			sb.append(FLIGHT_DES_TIME + " varchar,");
			// 出发候机楼、到达候机楼
			sb.append(FLIGHT_DEP_TERMINAL + " varchar,");
			sb.append(FLIGHT_DES_TERMINAL + " varchar,");
			sb.append(FLIGHT_SUBSCRIBE_ID + " integer,");
			sb.append(FLIGHT_NOTIFICATION_UNREAD_NUMBER + " integer,");
			sb.append(IS_HISTORY_FLIGHT + " integer)");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading drops the table and recreates it empty, so every stored flight is lost
			// when DB_VERSION rises.
			db.execSQL("DROP TABLE IF EXISTS " + TB_FLIGHT);
			onCreate(db);
		}

	}
}
