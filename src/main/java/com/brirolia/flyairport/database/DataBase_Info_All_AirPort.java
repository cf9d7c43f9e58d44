/*
 * Keeps airport data in a SQLite database with two tables of identical columns. tb_allports holds
 * the full airport list behind the search index, and tb_record holds airports the user has looked
 * up, newest first. The shared instance is counted through getInstance and close. Every row
 * written through generateValues gets update_time set to the current local time. isExpire passes
 * the first row's stamp to DataBase_ServerData_Update for TYPE_AIRPORT_LIST. updateDatas matches
 * rows by airport name and group name and inserts any entity it cannot match.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.AirportNameCode;
import com.brirolia.flyairport.entity.ThreeNodeEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase_Info_All_AirPort implements DataBase_Search_Index {
    //objects necessary for sql

    private static final Object mLock = new Object();

    private Context mContext;

    private static DataBase_Info_All_AirPort instance = null;
    private static int refrenceCount = 0;

    private SqliteHelper dbHelper;
    private SQLiteDatabase db;
    /**
     * Fixed-width and year-first, so update_time strings sort in the same order as the times they
     * record; getRecordList depends on this.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static DataBase_Info_All_AirPort getInstance(Context context) {
        synchronized (mLock) {
            if (instance == null) {
                instance = new DataBase_Info_All_AirPort(context);
            }
            refrenceCount++;
        }
        return instance;
    }

    private DataBase_Info_All_AirPort(Context context) {
        mContext = context;
        dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null,
                SqliteHelper.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    @Override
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
     * 判断数据库是否有数据
     */
    public boolean isDataBaseHasData() {
        // Checks tb_allports only; recorded lookups in tb_record do not count as data.
        Cursor cursor = db.query(SqliteHelper.TB_ALLPORTS, null, null, null, null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    /**
     * 是否超时
     */
    @Override
    public boolean isExpire() {
        // Starts as true, so an empty tb_allports or a null stamp counts as expired.
        boolean flag = true;
        Cursor cursor = db.query(SqliteHelper.TB_ALLPORTS, null, null, null, null, null, null, null);

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            String update_time = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
            cursor.close();
            if (update_time != null) {
                DataBase_ServerData_Update dbsu = new DataBase_ServerData_Update(mContext);
                // The stamp written by sdf is parsed with the deprecated Date(String) constructor.
                flag = dbsu.isExpire(DataBase_ServerData_Update.TYPE_AIRPORT_LIST, new Date(update_time));
                dbsu.close();
            }
        }
        return flag;
    }


    @Override
    public void clear() {
        // Empties tb_allports only; the lookup history in tb_record is kept.
        db.delete(SqliteHelper.TB_ALLPORTS, null, null);
    }

    @Override
    public void insertData(ArrayList<? extends ThreeNodeEntity> list) {
        // Unchecked cast: every element must be an AirportNameCode, or the loop throws
        // ClassCastException.
        ArrayList<AirportNameCode> airports = (ArrayList<AirportNameCode>) list;
        for (AirportNameCode entity : airports) {
            insertAirPorts(entity);
        }
    }

    /**
     * Inserts with no duplicate check; updateDatas is the path that avoids duplicates.
     */
    public void insertAirPorts(AirportNameCode entity) {
        db.insert(SqliteHelper.TB_ALLPORTS, SqliteHelper.ID, generateValues(entity));
    }

    @Override
    public void updateDatas(ArrayList<? extends ThreeNodeEntity> list) {
        //先判断有没有 有的话 更新
        // 没有的话 插入
        ArrayList<AirportNameCode> airports = (ArrayList<AirportNameCode>) list;
        for (AirportNameCode entity : airports) {
            // Upsert per entity: if no row with the same name and group is updated, the entity is
            // inserted as a new row.
            if (!updateAirPort(entity)) {
                insertAirPorts(entity);
            }
        }
    }

    /**
     * Rewrites every row whose name and group name both match, then reports whether at least one
     * row changed. A null name or group is matched as the text "null".
     */
    public boolean updateAirPort(AirportNameCode entity) {
        //更新数据表
        int row = db.update(SqliteHelper.TB_ALLPORTS, generateValues(entity),
                SqliteHelper.AIRPORT_NAME + "=?" + " and " + SqliteHelper.GROUP_NAME + "=?",
                new String[]{String.valueOf(entity.getName()), String.valueOf(entity.getGroupName())});
        return row > 0;
    }

    /**
     * orderNumber is parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException. update_time is always the current time, not a server value.
     */
    private ContentValues generateValues(AirportNameCode entity) {
        ContentValues values = new ContentValues();
        values.put(SqliteHelper.AIRPORT_NAME, entity.getName());
        values.put(SqliteHelper.SHORT_NAME, entity.getShortName());
        values.put(SqliteHelper.CITY, entity.getCity());
        values.put(SqliteHelper.AIRPORT_CODE, entity.getCode());
        values.put(SqliteHelper.AIRPORT_ID, entity.getAirportId());
        values.put(SqliteHelper.PINYIN, entity.getPinyin());
        values.put(SqliteHelper.SHORT_PINYIN, entity.getPinyinShort());
        values.put(SqliteHelper.GROUP_NAME, entity.getGroupName());
        values.put(SqliteHelper.ORDER_NUMBER, Integer.valueOf(entity.getOrderNumber()));
        values.put(SqliteHelper.UPDATE_TIME, sdf.format(new Date()));
        return values;
    }


    @Override
    public ArrayList<? extends ThreeNodeEntity> getList() {
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned, never null.
        ArrayList<AirportNameCode> list = new ArrayList<AirportNameCode>();
        Cursor cursor = db.query(SqliteHelper.TB_ALLPORTS, null, null, null, null,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AirportNameCode entity = new AirportNameCode();
            entity.setAirportName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
            entity.setShortName(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_NAME)));
            entity.setCity(cursor.getString(cursor.getColumnIndex(SqliteHelper.CITY)));
            entity.setAirportCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
            entity.setAirportId(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_ID)));
            entity.setPinYin(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN)));
            entity.setShortPinYIn(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_PINYIN)));
            entity.setGroupName(cursor.getString(cursor.getColumnIndex(SqliteHelper.GROUP_NAME)));
            entity.setOrderNumber(cursor.getInt(cursor.getColumnIndex(SqliteHelper.ORDER_NUMBER)) + "");
            list.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /*＂插入或更新查询机场的单位数据＂*/
    public void insertFlightRecord(AirportNameCode entity) {
        // Looks up by airport code. A new code gets a full row; a known code only has its
        // update_time refreshed, so its other columns keep the values first written.
        Cursor cursor = db.query(SqliteHelper.TB_RECORD, null, SqliteHelper.AIRPORT_CODE + "=?",
                new String[]{String.valueOf(entity.getAirportCode())}, null, null,
                null, null);
        int count = cursor.getCount();
        cursor.close();

        if (count == 0) {
            db.insert(SqliteHelper.TB_RECORD, SqliteHelper.ID, generateValues(entity));
        } else {
            ContentValues values = new ContentValues();
            values.put(SqliteHelper.UPDATE_TIME, sdf.format(new Date()));
            db.update(SqliteHelper.TB_RECORD, values, SqliteHelper.AIRPORT_CODE + "=?",
                    new String[]{String.valueOf(entity.getAirportCode())});
        }
    }

    public ArrayList<? extends ThreeNodeEntity> getRecordList() {
        ArrayList<AirportNameCode> list = new ArrayList<AirportNameCode>();
        // Sorts update_time descending as text. Because sdf is fixed-width and year-first, this
        // puts the most recently looked-up airport first.
        Cursor cursor = db.query(SqliteHelper.TB_RECORD, null, null, null, null,
                null, SqliteHelper.UPDATE_TIME + " desc ", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AirportNameCode entity = new AirportNameCode();
            entity.setAirportName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
            entity.setShortName(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_NAME)));
            entity.setCity(cursor.getString(cursor.getColumnIndex(SqliteHelper.CITY)));
            entity.setAirportCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
            entity.setAirportId(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_ID)));
            entity.setPinYin(cursor.getString(cursor.getColumnIndex(SqliteHelper.PINYIN)));
            entity.setShortPinYIn(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_PINYIN)));
            entity.setGroupName(cursor.getString(cursor.getColumnIndex(SqliteHelper.GROUP_NAME)));
            entity.setOrderNumber(cursor.getInt(cursor.getColumnIndex(SqliteHelper.ORDER_NUMBER)) + "");
            list.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    private class SqliteHelper extends SQLiteOpenHelper {
        public static final String DB_NAME = "allports.db";
        /**
         * Raising this number makes onUpgrade run on devices holding an older database file.
         */
        public static final int DB_VERSION = 2;

        public static final String TB_ALLPORTS = "tb_allports";//所有机场三级数据

        public static final String TB_RECORD = "tb_record";//查询机场的单位数据

        // ID
        public static final String ID = "_id";
        //机场名称
        public static final String AIRPORT_NAME = "airportName";
        //机场简称
        public static final String SHORT_NAME = "shortName";
        //机场所在城市
        public static final String CITY = "city";
        //机场三字码
        public static final String AIRPORT_CODE = "airportCode";
        //机场ID
        public static final String AIRPORT_ID = "airportID";
        //机场拼音
        public static final String PINYIN = "pinYin";
        //机场简拼
        public static final String SHORT_PINYIN = "shortPinYin";
        //所属字母分组
        public static final String GROUP_NAME = "groupName";
        //排序序号
        public static final String ORDER_NUMBER = "orderNumber";
        //创建时间
        public static final String UPDATE_TIME = "update_time";

        public SqliteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_ALLPORTS + "(" + ID
                    + " integer primary key,"
                    + AIRPORT_NAME + " varchar,"
                    + SHORT_NAME + " varchar,"
                    + CITY + " varchar,"
                    + AIRPORT_CODE + " varchar,"
                    + AIRPORT_ID + " varchar,"
                    + PINYIN + " varchar,"
                    + SHORT_PINYIN + " varchar,"
                    + GROUP_NAME + " varchar,"
                    + ORDER_NUMBER + " integer,"
                    + UPDATE_TIME + " varchar)");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_RECORD + "(" + ID
                    + " integer primary key,"
                    + AIRPORT_NAME + " varchar,"
                    + SHORT_NAME + " varchar,"
                    + CITY + " varchar,"
                    + AIRPORT_CODE + " varchar,"
                    + AIRPORT_ID + " varchar,"
                    + PINYIN + " varchar,"
                    + SHORT_PINYIN + " varchar,"
                    + GROUP_NAME + " varchar,"
                    + ORDER_NUMBER + " integer,"
                    + UPDATE_TIME + " varchar)");
        }

        /**
         * Drops only tb_allports. Because onCreate uses IF NOT EXISTS, tb_record keeps its rows
         * and is created only if it is absent.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TB_ALLPORTS);
            onCreate(db);
        }

    }
}
