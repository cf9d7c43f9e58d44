/*
 * Caches per-airport Wi-Fi settings and coverage areas in a single SQLite table, with rows matched
 * by airport code. updateDatas upserts by airport code, insertData appends unconditionally, and
 * clear empties the table. queryInfo turns rows back into WifiCoverAreaEntity objects, splitting
 * the packed area column back into a list. Unlike the supported-airport store, each instance opens
 * its own connection, so every constructor call needs its own close. isExpire leaves the freshness
 * decision to DataBase_ServerData_Update, using the first row's write time.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.entity.WifiCoverAreaEntity;
import com.brirolia.flyairport.entity.WifiCoverAreaEntity.WifiAreaEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase_WifiCoverArea implements DataBase_Search_Index {
    private Context mContext;
    private SQLiteDatabase db;
    private SqliteHelper dbHelper;
    
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Set once in the constructor, so every row written through this instance is stamped with the
     * construction time, not the time of each write.
     */
    private Date date;
    
    public DataBase_WifiCoverArea(Context context){
        mContext = context;
        dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null,
                SqliteHelper.DB_VERSION);
        db = dbHelper.getWritableDatabase();
        date = new Date();
    }
    
    /**
     * Closes this instance's database and helper; any query on the object afterwards fails because
     * the database is closed.
     */
    @Override
    public void close(){
        db.close();
        dbHelper.close();
    }
    
    /**
     * True when the table holds at least one row.
     */
    public boolean isDataBaseHasData(){
        boolean result = false;
        Cursor cursor = db.query(SqliteHelper.TB_COVER_AREA, null, null, null, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            cursor.close();
        }else {
            result = true;
            cursor.close();
        }
        
        return result;
    }

    /**
     * Expired when the table is empty or the first row lacks an update time. Otherwise only the
     * first row's stored time is checked, though rows written by different instances can carry
     * different times.
     */
    @Override
    public boolean isExpire() {
        boolean result = true;
        Cursor cursor = db.query(SqliteHelper.TB_COVER_AREA, null, null, null, null, null, null, null);
        if (cursor.getCount() == 0){
            cursor.close();
            return result;
        }
        
        cursor.moveToFirst();
        String dateStr = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
        cursor.close();
        if (dateStr != null){
            DataBase_ServerData_Update dbsu = new DataBase_ServerData_Update(mContext);
            result = dbsu.isExpire(DataBase_ServerData_Update.TYPE_AIRPORT_WIFICONFIG, new Date(dateStr));
            dbsu.close();
        }
        
        return result;
    }

    /**
     * Upserts each entity by airport code: updateData rewrites every row with that code, and a new
     * row is inserted only when none matched. Elements must be WifiCoverAreaEntity; the unchecked
     * cast fails with ClassCastException at the first other element.
     */
    @Override
    public void updateDatas(ArrayList<? extends ThreeNodeEntity> listData) {
        for (WifiCoverAreaEntity data : (ArrayList<WifiCoverAreaEntity>)listData){
            if (!updateData(data)){
                insertData(data);
            }
        }
    }
    
    /**
     * Returns whether any row matched; when several rows share the code, all of them are
     * overwritten with the same values.
     */
    private boolean updateData(WifiCoverAreaEntity data){
        int nums = db.update(SqliteHelper.TB_COVER_AREA, generateValues(data), SqliteHelper.AIRPORT_CODE + "=?",
                new String[] { String.valueOf(data.getAirportCode()) });
        return nums > 0;
    }
    
    @Override
    public void clear(){
        db.delete(SqliteHelper.TB_COVER_AREA, null, null);
    }

    /**
     * Appends every entity without checking for an existing row, so calling it twice with the same
     * list duplicates each airport. Calling clear first, or using updateDatas instead, keeps one
     * row per code.
     */
    @Override
    public void insertData(ArrayList<? extends ThreeNodeEntity> listData) {
        for (WifiCoverAreaEntity data : (ArrayList<WifiCoverAreaEntity>)listData){
            db.insert(SqliteHelper.TB_COVER_AREA, SqliteHelper.ID, generateValues(data));
        }
    }
    
    private void insertData(WifiCoverAreaEntity data){
        db.insert(SqliteHelper.TB_COVER_AREA, SqliteHelper.ID, generateValues(data));
    }
    
    /**
     * When the area list is null or empty, the area column is left out of the values. An update
     * then keeps the row's previous areas, while an insert leaves the column NULL.
     */
    private ContentValues generateValues(WifiCoverAreaEntity data){
        ContentValues cv = new ContentValues();
        cv.put(SqliteHelper.AIRPORT, data.getAirport());
        cv.put(SqliteHelper.AIRPORT_NAME, data.getAirportName());
        cv.put(SqliteHelper.SHORT_NAME, data.getShortName());
        cv.put(SqliteHelper.AIRPORT_CODE, data.getAirportCode());
        cv.put(SqliteHelper.SHORT_PINYIN, data.getShortPinYin());
        cv.put(SqliteHelper.PORTAL_IP, data.getPortalIp());
        cv.put(SqliteHelper.PORTAL_TYPE, data.getPortalType());
        cv.put(SqliteHelper.LOGIN_URL, data.getLoginUrl());
        cv.put(SqliteHelper.WIFI_ACCOUNT_GENERATE_URL, data.getWifiAccountGenerateUrl());
        cv.put(SqliteHelper.SSID, data.getSsid());
        cv.put(SqliteHelper.TEST_URL, data.getTestUrl());
        
        // Areas are stored as "areaName,picUrl;" entries in one column
        ArrayList<WifiAreaEntity> listData = data.getAreas();
        if (listData != null && listData.size() > 0){
            StringBuilder sb = new StringBuilder();
            for (WifiAreaEntity entity : listData){
                // An area name or URL containing "," or ";" breaks this packing and cannot be read
                // back as written by queryInfo.
                sb.append(entity.getAreaName() + "," + entity.getPicUrl() + ";");
            }
            
            cv.put(SqliteHelper.COVER_AREA_INFO, sb.toString());
        }
        
        cv.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
        
        return cv;
    }
    
    private class SqliteHelper extends SQLiteOpenHelper {
        public static final String DB_NAME = "wifi_cover_area.db";
        /**
         * Raising this makes onUpgrade drop and recreate the table, emptying the cache.
         */
        public static final int DB_VERSION = 4;
        public static final String TB_COVER_AREA = "tb_cover_area";
        public static final String ID = "_id";
        
        public static final String AIRPORT = "airport";
        public static final String AIRPORT_NAME = "airportName";
        public static final String SHORT_NAME = "shortName";
        public static final String AIRPORT_CODE = "airportCode";
        public static final String SHORT_PINYIN = "shortPinYin";
        public static final String PORTAL_IP = "portalIp";
        public static final String PORTAL_TYPE = "portalType";
        public static final String LOGIN_URL = "loginUrl";
        public static final String WIFI_ACCOUNT_GENERATE_URL = "wifiAccountGenerateUrl";
        public static final String SSID = "ssid";
        public static final String TEST_URL = "test_url";
        /**
         * Holds the packed area list written by generateValues and split again by queryInfo.
         */
        public static final String COVER_AREA_INFO = "cover_area_info";
        public static final String UPDATE_TIME = "update_time";
        
        public SqliteHelper(Context context, String name, CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // airportCode has no unique constraint; keeping one row per code depends on callers
            // using updateDatas.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TB_COVER_AREA
                    + "(" 
                    + ID
                    + " integer primary key,"
                    + AIRPORT
                    + " varchar,"
                    + AIRPORT_NAME
                    + " varchar,"
                    + SHORT_NAME
                    + " varchar,"
                    + AIRPORT_CODE
                    + " varchar,"
                    + SHORT_PINYIN
                    + " varchar,"
                    + PORTAL_IP
                    + " varchar,"
                    + PORTAL_TYPE
                    + " varchar,"
                    + LOGIN_URL
                    + " varchar,"
                    + WIFI_ACCOUNT_GENERATE_URL
                    + " varchar,"
                    + SSID
                    + " varchar,"
                    + TEST_URL
                    + " varchar,"
                    + COVER_AREA_INFO
                    + " varchar,"
                    + UPDATE_TIME
                    + " varchar"
                    +")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TB_COVER_AREA);
            
            onCreate(db);
        }
    }

    @Override
    public ArrayList<? extends ThreeNodeEntity> getList() {
    	return queryInfo(null);
    }
    
    /**
     * Matches the airportCode column, with the argument quoted by sqlEscapeString; a null argument
     * is searched as the text 'null'. Returns a list because duplicate rows per code are possible.
     */
    public ArrayList<WifiCoverAreaEntity> getAirportInfo(String airport) {
    	String selection = SqliteHelper.AIRPORT_CODE + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(airport));
        return queryInfo(selection);
    }
    
    /**
     * An empty result needs no special case: on an empty cursor moveToFirst fails and isAfterLast
     * is already true, so the loop is skipped and an empty list is returned.
     */
    private ArrayList<WifiCoverAreaEntity> queryInfo(String selection) {
    	Cursor cursor = db.query(SqliteHelper.TB_COVER_AREA, null, selection, null, null, null, null, null);
    	ArrayList<WifiCoverAreaEntity> listData = new ArrayList<WifiCoverAreaEntity>();
    	
    	cursor.moveToFirst();
    	
    	while (!cursor.isAfterLast()) {
    		WifiCoverAreaEntity data = new WifiCoverAreaEntity();
    		data.setAirport(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT)));
    		data.setAirportName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
    		data.setShortName(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_NAME)));
    		data.setAirportCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
    		data.setShortPinYin(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_PINYIN)));
    		data.setPortalIp(cursor.getString(cursor.getColumnIndex(SqliteHelper.PORTAL_IP)));
    		data.setPortalType(cursor.getString(cursor.getColumnIndex(SqliteHelper.PORTAL_TYPE)));
    		data.setLoginUrl(cursor.getString(cursor.getColumnIndex(SqliteHelper.LOGIN_URL)));
    		data.setWifiAccountGenerateUrl(cursor.getString(cursor.getColumnIndex(SqliteHelper.WIFI_ACCOUNT_GENERATE_URL)));
    		data.setSsid(cursor.getString(cursor.getColumnIndex(SqliteHelper.SSID)));
    		data.setTestUrl(cursor.getString(cursor.getColumnIndex(SqliteHelper.TEST_URL)));
    		
    		String wifiAreaInfoArray = cursor.getString(cursor.getColumnIndex(SqliteHelper.COVER_AREA_INFO));
    		// Example: "T1,u1;T2,u2;" splits on ";" into "T1,u1" and "T2,u2", because String.split
    		// drops the trailing empty piece. Each of those splits on "," into a name and a URL.
    		// An entry like "T3,u3,x" has three parts and is skipped, and if every entry is
    		// skipped the areas become an empty list rather than staying unset.
    		if (wifiAreaInfoArray != null && wifiAreaInfoArray.length() > 0){
    			String[] wifiAreaInfo = wifiAreaInfoArray.split(";");
    			ArrayList<WifiAreaEntity> listWifiAreaInfo = new ArrayList<WifiAreaEntity>();
    			for (int i = 0; i < wifiAreaInfo.length; i++){
    				String s = wifiAreaInfo[i];
    				String[] spliteInfo = s.split(",");
    				if (spliteInfo != null && spliteInfo.length == 2){
    					WifiAreaEntity entity = new WifiAreaEntity();
    					entity.setAreaName(spliteInfo[0]);
    					entity.setPicUrl(spliteInfo[1]);
    					listWifiAreaInfo.add(entity);
    				}
    			}
    			
    			data.setAreas(listWifiAreaInfo);
    		}
    		
    		listData.add(data);
    		
    		cursor.moveToNext();
    	}
    	
    	cursor.close();
    	
    	return listData;
    }

}
