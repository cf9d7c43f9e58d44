/*
 * Keeps the app-wide current location as a lazily built LocationInfoEntity. getLocationInfo fills
 * it on first use from the first supported-airport row matching "PEK", and setLocationInfo
 * replaces it.
 */
package com.brirolia.flyairport.main;

import android.app.Application;

import com.brirolia.flyairport.database.DataBase_Supported_Airport;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.entity.SupportedAirportEntity;

import java.util.ArrayList;

public class ApplicationCrash extends Application {
	
	private LocationInfoEntity locationInfo = null;
	
	@Override
	public void onCreate() {

		super.onCreate();
	}

	public LocationInfoEntity getLocationInfo() {
		
		if(locationInfo == null) {
			// 初始化城市信息
			DataBase_Supported_Airport db = DataBase_Supported_Airport.getInstance(getBaseContext());
			ArrayList<SupportedAirportEntity> supportedAirports_List = db.getList("PEK");
			db.close();
			
			// If no row matches, locationInfo stays null, so null is returned and the next call
			// queries the database again.
			if (supportedAirports_List.size() != 0) {
				// 取数据库中的第一条机场信息
				locationInfo = new LocationInfoEntity();
				
				SupportedAirportEntity supportedAirportEntity = supportedAirports_List.get(0);
				locationInfo.setAirportCode(supportedAirportEntity.getAirportCode());
				locationInfo.setAirportId(supportedAirportEntity.getAirportId()+"");
				locationInfo.setAirportName(supportedAirportEntity.getAirportName());
				locationInfo.setCityCode(supportedAirportEntity.getCityCode());
				locationInfo.setCityName(supportedAirportEntity.getCityName());
				locationInfo.setShortName(supportedAirportEntity.getShortName());
			}
		}
		return locationInfo;
	}

	/**
	 * Passing null makes the next getLocationInfo reload the default from the database.
	 */
	public void setLocationInfo(LocationInfoEntity locationInfo) {
		this.locationInfo = locationInfo;
	}
}
