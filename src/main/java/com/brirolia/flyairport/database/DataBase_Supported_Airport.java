/*
 * Caches the server's list of supported airports and their service labels in a local SQLite file,
 * shared through one reference-counted instance. updateDatas empties both tables and refills them
 * from ConfigurationEntity objects, writing one airport row plus one service row per label.
 * queryConfigurationInfo rebuilds those objects by querying the service table once per airport
 * row, while queryInfo reads only the airport table into SupportedAirportEntity. isExpire reads
 * the stored write time and leaves the freshness decision to DataBase_ServerData_Update. Callers
 * pair each getInstance with exactly one close, because the database closes only when the count
 * returns to zero.
 */
package com.brirolia.flyairport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolia.flyairport.entity.ConfigurationEntity;
import com.brirolia.flyairport.entity.ConfigurationEntity.LabelEntity;
import com.brirolia.flyairport.entity.SupportedAirportEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataBase_Supported_Airport {
    /**
     * Shared instance, set by the first getInstance and cleared by close when the last reference
     * is released, so a later getInstance opens the database again.
     */
    private static DataBase_Supported_Airport instance = null;
    
    private Context mContext;
    private SQLiteDatabase db;
    private SqliteHelper dbHelper;
    
    /**
     * Formats the write time stored in update_time; isExpire later parses that text back with the
     * Date(String) constructor.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Created once with the instance, so every row written during this instance's lifetime carries
     * the same stamp: the moment the instance was built, not the moment of the write.
     */
    Date date = new Date();

    /**
     * Returns the shared instance and counts one more user. The Context passed on the first call
     * is the one kept until the count drops to zero. The lock makes the create-and-count step
     * atomic across threads.
     */
    public static DataBase_Supported_Airport getInstance(Context context){
        synchronized (mLock) {
            if (instance == null){
                instance = new DataBase_Supported_Airport(context);
            }
            refrenceCount++;
        }
        return instance;
    }
    
    /**
     * Opens the database at once, creating or upgrading it if needed, so the first getInstance
     * call does disk work on the calling thread.
     */
    private DataBase_Supported_Airport(Context context) {
        mContext = context;
        dbHelper = new SqliteHelper(context, SqliteHelper.DB_NAME, null, SqliteHelper.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }
    
    private static int refrenceCount = 0;
    private static final Object mLock = new Object();
    /**
     * Releases one reference; only the call that brings the count to zero closes the database and
     * helper and drops the instance. Two getInstance calls followed by one close leave the
     * database open.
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
     * Returns true when the table is empty or the first row has no update time. Otherwise the
     * first row's timestamp decides, since all rows from one updateDatas call share the same
     * stamp.
     */
    public boolean isExpire(){
        boolean result = true;
        Cursor cursor = db.query(SqliteHelper.TB_SUPPORTED_ALLPORTS, null, null, null, null, null, null, null);
        if (cursor.getCount() == 0){
            cursor.close();
            return result;
        }
        
        cursor.moveToFirst();
        String dateStr = cursor.getString(cursor.getColumnIndex(SqliteHelper.UPDATE_TIME));
        cursor.close();
        if (dateStr != null){
            DataBase_ServerData_Update dbsu = new DataBase_ServerData_Update(mContext);
            result = dbsu.isExpire(DataBase_ServerData_Update.TYPE_SUPPORTED_AIRPORT, new Date(dateStr));
            dbsu.close();
        }
        
        return result;
    }

    /**
     * Writes each airport row, then its labels keyed by the airport id so queryConfigurationInfo
     * can find them again. An airport with a null or empty label list gets no service rows.
     */
    private void insertDatas(ArrayList<ConfigurationEntity> listData) {
        int count = listData.size();
        for (int i = 0; i < count; i++){
            ConfigurationEntity c = listData.get(i);
            db.insert(SqliteHelper.TB_SUPPORTED_ALLPORTS, SqliteHelper.ID, generateAirportValues(c));
            ArrayList<LabelEntity> labelEntityList = c.getLabelList();
            if (labelEntityList == null || labelEntityList.size() == 0){
                continue;
            }
            int airportId = c.getAirportId();
            for (LabelEntity l : labelEntityList){
                db.insert(SqliteHelper.TB_AIRPORT_SERVICES, SqliteHelper.ID, generateAirportServicesValues(airportId, l));
            }
        }
    }
    
    /**
     * Replaces the whole cache: both tables are emptied before inserting. No transaction wraps the
     * steps, so if insertion throws midway the tables keep only the rows written so far.
     */
    public void updateDatas(ArrayList<ConfigurationEntity> listData){
        db.delete(SqliteHelper.TB_SUPPORTED_ALLPORTS, null, null);
        db.delete(SqliteHelper.TB_AIRPORT_SERVICES, null, null);
        insertDatas(listData);
    }
    
    /**
     * Builds one airport row; the update time comes from the shared date field rather than the
     * current clock.
     */
    private ContentValues generateAirportValues(ConfigurationEntity c) {
        ContentValues cv = new ContentValues();
        cv.put(SqliteHelper.AIRPORT_ID, c.getAirportId());
        cv.put(SqliteHelper.AIRPORT_CODE, c.getAirportCode());
        cv.put(SqliteHelper.AIRPORT_NAME, c.getAirportName());
        cv.put(SqliteHelper.SHORT_NAME, c.getShortName());
        cv.put(SqliteHelper.AIRPORT_LOGO_URL, c.getAirportLogo());
        cv.put(SqliteHelper.AIRPORT_LONGTITUDE, c.getAirportLongtitude());
        cv.put(SqliteHelper.AIRPORT_LATITUDE, c.getAirportLatitude());
        cv.put(SqliteHelper.CITYNAME, c.getCityName());
        cv.put(SqliteHelper.CITYCODE, c.getCityCode());
        cv.put(SqliteHelper.HAS_BUS, c.isHasBus());
        cv.put(SqliteHelper.HAS_SUBWAY, c.isHasSubway());
        cv.put(SqliteHelper.UPDATE_TIME, sdf.format(date));
        
        return cv;
    }
    
    /**
     * The label's type name becomes the integer position column via Integer.valueOf, so a
     * non-numeric type name throws NumberFormatException and stops updateDatas partway. On read it
     * is turned back into text: "3" is stored as 3 and read as "3", while "03" also comes back as
     * "3".
     */
    private ContentValues generateAirportServicesValues(int airportId, LabelEntity labelEntity){
        ContentValues cv = new ContentValues();
        cv.put(SqliteHelper.AIRPORT_ID, airportId);
        cv.put(SqliteHelper.SERVICE_POSITION, Integer.valueOf(labelEntity.getTypeName()));
        cv.put(SqliteHelper.SERVICE_NAME, labelEntity.getServicesName());
        cv.put(SqliteHelper.SERVICE_URL, labelEntity.getServicesUrl());
        
        return cv;
    }
    
    /**
     * Builds ConfigurationEntity objects from the airport rows matching selection (null matches
     * all), running one extra query on the service table per airport. An airport with no service
     * rows never has setLabelList called.
     */
    private ArrayList<ConfigurationEntity> queryConfigurationInfo(String selection){
        ArrayList<ConfigurationEntity> result = new ArrayList<ConfigurationEntity>();
        Cursor cursor = db.query(SqliteHelper.TB_SUPPORTED_ALLPORTS, null, selection, null, null, null, null, null);
        
        if (cursor.getCount() == 0){
            cursor.close();
            return result;
        }
        
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ConfigurationEntity entity = new ConfigurationEntity();
            int airportId = cursor.getInt(cursor.getColumnIndex(SqliteHelper.AIRPORT_ID));
            entity.setAirportId(airportId + "");
            entity.setAirportCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
            entity.setAirportName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
            entity.setShortName(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_NAME)));
            entity.setAirportLogo(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_LOGO_URL)));
            // Longitude is read as a float but latitude as text, so the two can come back with
            // different precision. A NULL latitude becomes the string "null".
            entity.setAirportLongtitude(cursor.getFloat(cursor.getColumnIndex(SqliteHelper.AIRPORT_LONGTITUDE)) + "");
            entity.setAirportLatitude(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_LATITUDE)) + "");
            entity.setCityName(cursor.getString(cursor.getColumnIndex(SqliteHelper.CITYNAME)));
            entity.setCityCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.CITYCODE)));

            // Only a stored 1 maps to "true"; every other value maps to "false".
            String hasBus = (cursor.getInt(cursor.getColumnIndex(SqliteHelper.HAS_BUS)) == 1) ? "true" : "false";
            String hasSubway = (cursor.getInt(cursor.getColumnIndex(SqliteHelper.HAS_SUBWAY)) == 1) ? "true" : "false";
            entity.setHasBus(hasBus);
            entity.setHasSubway(hasSubway);
            
            // The id is an int, so concatenating it into the selection needs no quoting.
            Cursor serviceCursor = db.query(SqliteHelper.TB_AIRPORT_SERVICES, null, SqliteHelper.AIRPORT_ID + "=" + airportId, null, null, null, null, null);
            if (serviceCursor.getCount() != 0){
                ArrayList<LabelEntity> labelEntityList = new ArrayList<LabelEntity>();
                serviceCursor.moveToFirst();
                while (!serviceCursor.isAfterLast()) {
                    LabelEntity labelEntity = new LabelEntity();
                    labelEntity.setLocalService(false);
                    labelEntity.setTypeName(serviceCursor.getInt(serviceCursor.getColumnIndex(SqliteHelper.SERVICE_POSITION)) + "");
                    labelEntity.setServicesName(serviceCursor.getString(serviceCursor.getColumnIndex(SqliteHelper.SERVICE_NAME)));
                    labelEntity.setServicesUrl(serviceCursor.getString(serviceCursor.getColumnIndex(SqliteHelper.SERVICE_URL)));
                    labelEntityList.add(labelEntity);
                    
                    serviceCursor.moveToNext();
                }
                
                entity.setLabelList(labelEntityList);
            }
            serviceCursor.close();

            result.add(entity);

            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }
    
    /**
     * Returns the first matching airport, or null when none matches; with duplicate ids only the
     * first row read is returned.
     */
    public ConfigurationEntity getConfiguration(int airportId){
        String selection = SqliteHelper.AIRPORT_ID + "=" + airportId;
        ArrayList<ConfigurationEntity> list = queryConfigurationInfo(selection);
        return (list.size() == 0) ? null : list.get(0);
    }
    
    /**
     * All airports with their labels; no ordering is requested from the query.
     */
    public ArrayList<ConfigurationEntity> getConfigurationList(){
        return queryConfigurationInfo(null);
    }
    
    private class SqliteHelper extends SQLiteOpenHelper {
        public static final String DB_NAME = "supported_airport.db";
        /**
         * Raising this number makes onUpgrade drop and recreate both tables, so the cache stays
         * empty until the next updateDatas.
         */
        public static final int DB_VERSION = 3;
        public static final String TB_SUPPORTED_ALLPORTS = "tb_supported_airport";
        public static final String TB_AIRPORT_SERVICES = "tb_airport_service";
        /**
         * Row key assigned by SQLite on insert; the inserts pass it as the null-column hack.
         */
        public static final String ID = "_id";
        
        public static final String AIRPORT_ID = "airportId";
        public static final String AIRPORT_CODE = "airportCode";
        public static final String AIRPORT_NAME = "airportName";
        public static final String SHORT_NAME = "shortName";
        public static final String AIRPORT_LOGO_URL = "logo_url";
        public static final String AIRPORT_LONGTITUDE = "airportLongtitude";
        public static final String AIRPORT_LATITUDE = "airportLatitude";
        public static final String CITYNAME = "cityName";
        public static final String CITYCODE = "cityCode";
        public static final String HAS_BUS = "hasBus";
        public static final String HAS_SUBWAY = "hasSubway";
        public static final String UPDATE_TIME = "update_time";
        
        public static final String SERVICE_POSITION = "postion";
        public static final String SERVICE_NAME = "servicesName";
        public static final String SERVICE_URL = "servicesUrl";
        
        public SqliteHelper(Context context, String name, CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // airportId carries no uniqueness constraint, so duplicate airports from the server
            // are stored as separate rows.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TB_SUPPORTED_ALLPORTS
                    + "(" 
                    + ID
                    + " integer primary key,"
                    + AIRPORT_ID
                    + " integer,"
                    + AIRPORT_CODE
                    + " varchar,"
                    + AIRPORT_NAME
                    + " varchar,"
                    + SHORT_NAME
                    + " varchar,"
                    + AIRPORT_LOGO_URL
                    + " varchar,"
                    + AIRPORT_LONGTITUDE
                    + " real,"
                    + AIRPORT_LATITUDE
                    + " real,"
                    + CITYNAME
                    + " varchar,"
                    + CITYCODE
                    + " varchar,"
                    + HAS_BUS
                    + " integer,"
                    + HAS_SUBWAY
                    + " integer,"
                    + UPDATE_TIME
                    + " varchar"
                    +")");
            
            // No foreign key: service rows are tied to airports only by holding the same airportId
            // value.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TB_AIRPORT_SERVICES
                    + "(" 
                    + ID
                    + " integer primary key,"
                    + AIRPORT_ID
                    + " integer,"
                    + SERVICE_POSITION
                    + " integer,"
                    + SERVICE_NAME
                    + " varchar,"
                    + SERVICE_URL
                    + " varchar"
                    +")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops both tables instead of migrating them; cached data is lost and comes back only
            // when updateDatas runs again.
            db.execSQL("DROP TABLE IF EXISTS " + TB_SUPPORTED_ALLPORTS);
            db.execSQL("DROP TABLE IF EXISTS " + TB_AIRPORT_SERVICES);
            
            onCreate(db);
        }
    }
    
    /**
     * Like getConfiguration, but returns the lighter SupportedAirportEntity without labels; null
     * when no row matches.
     */
    public SupportedAirportEntity getAirportInfo(int airport) {
        String selection = SqliteHelper.AIRPORT_ID + "=" + airport;
        ArrayList<SupportedAirportEntity> list = queryInfo(selection);
        return (list.size() == 0) ? null : list.get(0);
    }
    
    /**
     * The argument is compared with the airport-code column and quoted by sqlEscapeString, so ABC
     * becomes airportCode='ABC'. A null argument returns every airport.
     */
    public ArrayList<SupportedAirportEntity> getList(String city) {
        String selection = null;
        
        if (city != null) {
            selection = SqliteHelper.AIRPORT_CODE + "=" + DatabaseUtils.sqlEscapeString(city);
        }
        
        return queryInfo(selection);
    }
    
    /**
     * Same column mapping as queryConfigurationInfo minus the service lookup, so it costs one
     * query whatever the row count.
     */
    private ArrayList<SupportedAirportEntity> queryInfo(String selection) {
        ArrayList<SupportedAirportEntity> result = new ArrayList<SupportedAirportEntity>();
        Cursor cursor = db.query(SqliteHelper.TB_SUPPORTED_ALLPORTS, null, selection, null, null, null, null, null);
        
        if (cursor.getCount() == 0){
            cursor.close();
            return result;
        }
        
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            SupportedAirportEntity entity = new SupportedAirportEntity();
            entity.setAirportId(cursor.getInt(cursor.getColumnIndex(SqliteHelper.AIRPORT_ID)) + "");
            entity.setAirportCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_CODE)));
            entity.setAirportName(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_NAME)));
            entity.setShortName(cursor.getString(cursor.getColumnIndex(SqliteHelper.SHORT_NAME)));
            entity.setAirportLogo(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_LOGO_URL)));
            entity.setAirportLongtitude(cursor.getFloat(cursor.getColumnIndex(SqliteHelper.AIRPORT_LONGTITUDE)) + "");
            entity.setAirportLatitude(cursor.getString(cursor.getColumnIndex(SqliteHelper.AIRPORT_LATITUDE)) + "");
            entity.setCityName(cursor.getString(cursor.getColumnIndex(SqliteHelper.CITYNAME)));
            entity.setCityCode(cursor.getString(cursor.getColumnIndex(SqliteHelper.CITYCODE)));

            String hasBus = (cursor.getInt(cursor.getColumnIndex(SqliteHelper.HAS_BUS)) == 1) ? "true" : "false";
            String hasSubway = (cursor.getInt(cursor.getColumnIndex(SqliteHelper.HAS_SUBWAY)) == 1) ? "true" : "false";
            entity.setHasBus(hasBus);
            entity.setHasSubway(hasSubway);

            result.add(entity);

            cursor.moveToNext();
        }

        cursor.close();

        return result;
    }
    
}
