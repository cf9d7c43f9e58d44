/*
 * Caches airport transport routes in a local SQLite table tagged with a location string, behind a
 * shared instance that counts its users. Each getInstance call must be paired with a close call,
 * and the database is only closed when that count returns to zero. isExpire reads the server's
 * update time from DataBase_ServerData_Update and keeps it in a field that generateValues writes
 * into every row. isExpire must therefore run before insertDatas or updateDatas, or the new rows
 * get a null update_time. getList turns the rows for one location back into entities.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.AirportTrafficEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBaseAIrportTraffic {
    //objects necessary for sql
    private static final Object mLock = new Object();

    /**
     * Kept so isExpire can create a DataBase_ServerData_Update; it is held for as long as the
     * shared instance lives.
     */
    private Context mContext;

    private static DataBaseAIrportTraffic instance = null;
    /**
     * Number of getInstance calls not yet matched by close; only changed while holding mLock.
     */
    private static int refrenceCount = 0;

    private AirportTrafficSqliteHelp dbHelper;
    private SQLiteDatabase db;
    /**
     * The pattern is year/month/day and 24-hour time; getCreateDate uses it to parse stored
     * update_time strings.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Set by isExpire from the first row; only the first row is read because every row in a batch
     * gets the same server_update_time.
     */
    private String update_time;//创建时间
    private String server_update_time;
    private String location;

    /**
     * Creates the instance on the first call only and counts every call, so the context passed on
     * later calls is ignored.
     */
    public static DataBaseAIrportTraffic getInstance(Context context) {
        synchronized (mLock) {
            if (instance == null) {
                instance = new DataBaseAIrportTraffic(context);
            }
            refrenceCount++;
        }
        return instance;
    }

    /**
     * Opening a writable database here runs the helper's onCreate the first time the file is
     * created, so the table exists before any query.
     */
    private DataBaseAIrportTraffic(Context context) {
        mContext = context;
        dbHelper = new AirportTrafficSqliteHelp(context, AirportTrafficSqliteHelp.DB_NAME, null, AirportTrafficSqliteHelp.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * At zero this closes the database and helper and clears the instance, so the next getInstance
     * opens a fresh connection.
     */
    public void close() {
        synchronized (mLock) {
            refrenceCount--;
            if (refrenceCount == 0) {
                db.close();
                dbHelper.close();
                instance = null;
            }
        }
    }

    /**
     * 是否超时
     */

    public boolean isExpire() {
        // Starts as true, so an empty table or a first row without update_time counts as expired
        // and triggers a reload.
        boolean flag = true;
        Cursor cursor = db.query(AirportTrafficSqliteHelp.TABLE_NAME, null, null, null, null, null, null, null);

        DataBase_ServerData_Update dbsu = new DataBase_ServerData_Update(mContext);

        // Fetched before the table is checked, so server_update_time is refreshed on every call,
        // even when the table is empty and isExpire returns true.
        server_update_time = dbsu.getDbDateInfo(DataBase_ServerData_Update.TYPE_AIRPORT_TRAFFIC);

        if (cursor.getCount() == 0) {
            cursor.close();
            dbsu.close();
        } else {
            cursor.moveToFirst();
            update_time = cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.UPDATE_TIME));
            cursor.close();
            if (update_time == null) {
                dbsu.close();
            } else {
                // The stored string goes through the deprecated Date(String) constructor, not sdf,
                // and the expiry decision itself is left to DataBase_ServerData_Update.
                flag = dbsu.isExpire(DataBase_ServerData_Update.TYPE_AIRPORT_TRAFFIC, new Date(update_time));
                dbsu.close();
            }
        }

        return flag;
    }

    /**
     * Appends rows without removing existing ones, so calling it twice with the same list stores
     * each route twice.
     */
    public void insertDatas(ArrayList<AirportTrafficEntity> list, String location) {
        for (AirportTrafficEntity entity : list) {
            db.insert(AirportTrafficSqliteHelp.TABLE_NAME, AirportTrafficSqliteHelp.ID, generateValues(entity, location));
        }
    }

    /**
     * Deletes every row for every location, not only the given one, so after this call the table
     * holds only the new list.
     */
    public void updateDatas(ArrayList<AirportTrafficEntity> list, String location) {
        db.delete(AirportTrafficSqliteHelp.TABLE_NAME, null, null);
        insertDatas(list, location);
    }

    /**
     * trafficType and direction go through Integer.valueOf, so a non-numeric value throws
     * NumberFormatException and the row is not inserted.
     */
    private ContentValues generateValues(AirportTrafficEntity entity, String location) {
        ContentValues values = new ContentValues();
        values.put(AirportTrafficSqliteHelp.TRAFFICTYPE, Integer.valueOf(entity.getTrafficType()));
        values.put(AirportTrafficSqliteHelp.DIRECTION, Integer.valueOf(entity.getDirection()));
        values.put(AirportTrafficSqliteHelp.NAME, entity.getName());
        values.put(AirportTrafficSqliteHelp.STARTPOIONT, entity.getStartPoint());
        values.put(AirportTrafficSqliteHelp.ENDPOIONT, entity.getEndPoint());
        values.put(AirportTrafficSqliteHelp.MIDWAYPOINT, entity.getMidwayPoint());
        values.put(AirportTrafficSqliteHelp.INTERVALTIME, entity.getIntervalTime());
        values.put(AirportTrafficSqliteHelp.TICKETPRICE, entity.getTicketPrice());
        values.put(AirportTrafficSqliteHelp.FIRSTTIME, entity.getFirstTime());
        values.put(AirportTrafficSqliteHelp.LASTTIME, entity.getLastTime());
        values.put(AirportTrafficSqliteHelp.TEL, entity.getTel());
        values.put(AirportTrafficSqliteHelp.UPDATE_TIME, server_update_time);
        values.put(AirportTrafficSqliteHelp.LOCATION, location);
        return values;
    }

    /**
     * Being a non-static inner class, it can use the outer db and sdf fields in getCreateDate.
     */
    class AirportTrafficSqliteHelp extends SQLiteOpenHelper {
        static final String DB_NAME = "airport_traffic.db";
        static final int DB_VERSION = 1;

        // TABLE
        static final String TABLE_NAME = "airport_traffic_table";

        // ID
        static final String ID = "_id";

        // 交通类型
        static final String TRAFFICTYPE = "trafficType";
        //方向
        static final String DIRECTION = "direction";
        //名称
        static final String NAME = "name";
        //起点
        static final String STARTPOIONT = "startPoint";
        //终点
        static final String ENDPOIONT = "endPoint";
        //途径点
        static final String MIDWAYPOINT = "midwayPoint";
        //间隔时间
        static final String INTERVALTIME = "intervalTime";
        //票价
        static final String TICKETPRICE = "ticketPrice";
        //首班时间
        static final String FIRSTTIME = "firstTime";
        //末班时间
        static final String LASTTIME = "lastTime";
        //联系电话
        static final String TEL = "tel";
        //创建时间
        static final String UPDATE_TIME = "update_time";

        static final String LOCATION = "location";
        /**
         * Set only in onCreate, that is, only when the database file was created during this
         * process's lifetime.
         */
        Date date = null;

        public AirportTrafficSqliteHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            date = new Date();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID
                    + " integer primary key,"
                    + LOCATION + " varchar,"
                    + TRAFFICTYPE + " integer,"
                    + DIRECTION + " integer,"
                    + NAME + " varchar,"
                    + STARTPOIONT + " varchar,"
                    + ENDPOIONT + " varchar,"
                    + MIDWAYPOINT + " varchar,"
                    + INTERVALTIME + " varchar,"
                    + TICKETPRICE + " varchar,"
                    + FIRSTTIME + " varchar,"
                    + LASTTIME + " varchar,"
                    + TEL + " varchar,"
                    + UPDATE_TIME + " varchar)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table loses all cached routes, so the next isExpire call
            // sees an empty table and returns true.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

        /**
         * Returns the onCreate time when set. Otherwise it parses the first row's update_time with
         * sdf, and falls back to the current time on an empty table, a null value or a parse
         * failure.
         */
        public Date getCreateDate() {
            Date mDate;
            if (date == null) {
                Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
                if (cursor.getCount() == 0) {
                    cursor.close();
                    mDate = new Date();
                } else {
                    cursor.moveToFirst();
                    String update_time = cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.UPDATE_TIME));
                    cursor.close();
                    if (update_time == null) {
                        mDate = new Date();
                    } else {
                        try {
                            mDate = sdf.parse(update_time);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            mDate = new Date();
                        }
                    }
                }
            } else {
                mDate = date;
            }
            return mDate;
        }

    }

    /**
     * Returns null, not an empty list, when no row matches the location, so callers must check for
     * null.
     */
    public ArrayList<AirportTrafficEntity> getList(String location) {
        ArrayList<AirportTrafficEntity> list = new ArrayList<AirportTrafficEntity>();
        // String.valueOf turns a null location into the text "null", which matches only rows
        // stored with that text.
        Cursor cursor = db.query(AirportTrafficSqliteHelp.TABLE_NAME, null, AirportTrafficSqliteHelp.LOCATION + "=?", new String[]{String.valueOf(location)}, null,
                null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        } else {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AirportTrafficEntity entity = new AirportTrafficEntity();
                // Integer columns come back as strings; a NULL column reads as 0 and becomes "0".
                entity.setTrafficType(cursor.getInt(cursor.getColumnIndex(AirportTrafficSqliteHelp.TRAFFICTYPE)) + "");
                entity.setDirection(cursor.getInt(cursor.getColumnIndex(AirportTrafficSqliteHelp.DIRECTION)) + "");
                entity.setName(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.NAME)));
                entity.setStartPoint(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.STARTPOIONT)));
                entity.setEndPoint(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.ENDPOIONT)));
                entity.setMidwayPoint(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.MIDWAYPOINT)));
                entity.setIntervalTime(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.INTERVALTIME)));
                // Appending "" turns a NULL price into the text "null", while the other string
                // columns stay null.
                entity.setTicketPrice(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.TICKETPRICE)) + "");
                entity.setFirstTime(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.FIRSTTIME)));
                entity.setLastTime(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.LASTTIME)));
                entity.setTel(cursor.getString(cursor.getColumnIndex(AirportTrafficSqliteHelp.TEL)));
                list.add(entity);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return list;
    }
}
