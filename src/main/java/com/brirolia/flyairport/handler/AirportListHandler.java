/*
 * Fetches and parses one of two airport lists, chosen by the type passed to the constructor: the
 * Wi-Fi coverage list or the full airport list. getData picks the request and parseResult picks
 * the parser, storing its map in parse_Result. onParseDataSuccess reads the list from parse_Result
 * and replaces the matching local database contents on a worker thread. After that write finishes,
 * it queues the subclass's handleData through post.
 */
package com.brirolia.flyairport.handler;

import android.content.Context;
import android.widget.Toast;

import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.database.DataBase_Info_All_AirPort;
import com.brirolia.flyairport.database.DataBase_Search_Index;
import com.brirolia.flyairport.database.DataBase_WifiCoverArea;
import com.brirolia.flyairport.entity.AirportNameCode;
import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.entity.WifiCoverAreaEntity;
import com.brirolia.flyairport.parser.InsetClass_Parser;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AirportListHandler extends BaseDataHandler {
	
	public static final int TYPE_WIFI_COVER_AREA = 0;
	public static final int TYPE_AIRPORT_LIST = 1;
	
	/**
	 * Selects the request, parser, database and grouping for this handler; only the two TYPE_
	 * constants are handled, and any other value makes getData and parseResult return null.
	 */
	private int mType;
	
	public AirportListHandler(Context context, int type) {
		super(context);
		
		mType = type;
	}
	
	/**
	 * Returns null for an unknown type, so callers such as insertDataToDataBase need one of the
	 * two constants.
	 */
	public DataBase_Search_Index openDataBase(Context mContext, int query_type) {
		
		DataBase_Search_Index database = null;
		switch (query_type) {
		case TYPE_WIFI_COVER_AREA:
			database = new DataBase_WifiCoverArea(mContext);
			break;
			
		case TYPE_AIRPORT_LIST:
			database = DataBase_Info_All_AirPort.getInstance(mContext);
			break;
			
		default:
			break;
		}
		
		return database;
	}

	/**
	 * Returns an empty string for an unknown type.
	 */
	public String getTitleByType(int query_type) {
		
		String result = "";
		switch (query_type) {
		
		case TYPE_WIFI_COVER_AREA:
			result = "覆盖机场";
			break;
			
		case TYPE_AIRPORT_LIST:
			result = "机场选择";
			break;
		}
		
		return result;
	}
	
	@Override
	public Map<String, Object> getData() {
		
		Map<String, Object> resultMap = null;
		String token = CommonVariable.getToken(mContext);
		
		switch (mType) {
		
		case TYPE_WIFI_COVER_AREA:
			resultMap = GetDataMethod.getWifiCoveredAirport(token);
			break;
			
		case TYPE_AIRPORT_LIST:
			resultMap = GetDataMethod.getAirportList(token);
			break;
		}
		
		return resultMap;
	}


	@Override
	public Map<String, Object> parseResult(String parserContent) {
		
		
		Map<String, Object> resultMap = null;
		
		switch (mType) {
		
		case TYPE_WIFI_COVER_AREA:
			
			InsetClass_Parser<WifiCoverAreaEntity> parser = new InsetClass_Parser<WifiCoverAreaEntity>(){
	
				@Override
				protected WifiCoverAreaEntity getNewEntity() {
					return new WifiCoverAreaEntity();
				}
			};
			
			//add inset rule
			HashMap<String, Class<? extends Object>> map = new HashMap<String, Class<? extends Object>>();
			// Tells the parser to build WifiAreaEntity objects for each airport's "areas" entries.
			map.put("areas", WifiCoverAreaEntity.WifiAreaEntity.class);
			
			resultMap = parser.parser(parserContent, true, "airportList", map);
			parse_Result = resultMap;
			
			break;
			
		case TYPE_AIRPORT_LIST:
			
			ServerData_Parser<AirportNameCode> airportParser = new ServerData_Parser<AirportNameCode>() {
	
				@Override
				protected AirportNameCode getNewEntity() {
					return new AirportNameCode();
				}
			};
			
			resultMap = airportParser.parser(parserContent, true, "airportList");
			parse_Result = resultMap;
			break;
		}
		
		
		return resultMap;
	}

	protected abstract void handleData(final ArrayList<ThreeNodeEntity> arrayList, boolean isGroup);
	
	@Override
	protected void onParseDataSuccess() {
		
		// A null or empty list skips the database write and the callback and only shows the
		// empty-data toast.
		final ArrayList<ThreeNodeEntity> entityList = (ArrayList<ThreeNodeEntity>) parse_Result.get("key_response_data");
		if(entityList != null && entityList.size() != 0) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// The database write runs before handleData is queued, so the subclass sees
					// the data only after it is stored.
					insertDataToDataBase(entityList);
					post(new Runnable() {
						
						@Override
						public void run() {
							
							// Only the airport list is shown grouped by letter.
							if(mType == TYPE_AIRPORT_LIST) {
								handleData(entityList, true);
							} else {
								handleData(entityList, false);
							}
						}
					});
				}
			}).start();
		} else {
			Toast.makeText(mContext, "数据为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void insertDataToDataBase(ArrayList<ThreeNodeEntity> arrayList) {
		
		DataBase_Search_Index db = openDataBase(mContext, mType);
		// Clearing first makes the table hold only the latest list instead of adding to rows from
		// an earlier fetch.
		db.clear();
		db.insertData(arrayList);
		db.close();
	}
}
