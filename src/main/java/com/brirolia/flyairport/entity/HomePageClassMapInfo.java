/*
 * Maps each built-in home-page service code to the fully qualified class name of the screen that
 * serves it, filled once in a static block. Lookup returns null for any code not registered here,
 * which covers SERVER_TYPE_NULL and the positive server-provided service codes.
 */
package com.brirolia.flyairport.entity;

import com.brirolia.flyairport.airportmap.AirportMap;
import com.brirolia.flyairport.airportservice.AirportService;
import com.brirolia.flyairport.chat.ChatActivity;
import com.brirolia.flyairport.flight.FlightQuery_Subscribe;
import com.brirolia.flyairport.personalinfo.PersonalInfo;
import com.brirolia.flyairport.routeguide.RouteGuidanceMainActivity;
import com.brirolia.wifi.Airport_Wifi;

import java.util.HashMap;

public class HomePageClassMapInfo {
	/**
	 * Keys are the negative SERVER_TYPE_ constants of HomePageConfigurationEntity.
	 */
	static HashMap<Integer, String> classMapInfo;
	
	static{
		classMapInfo=new HashMap<Integer, String>();
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_FLIGHT, FlightQuery_Subscribe.class.getName());
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORT_SERVICE, AirportService.class.getName());
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORTMAP, AirportMap.class.getName());
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_CHAT, ChatActivity.class.getName());
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORT_TRAFFICE, RouteGuidanceMainActivity.class.getName());
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_PERSON_INFO, PersonalInfo.class.getName());
		
		classMapInfo.put(HomePageConfigurationEntity.SERVER_TYPE_AIRPORT_WIFI, Airport_Wifi.class.getName());
	}

	/**
	 * A code with no entry, or a null action, yields null, so callers must check before using the
	 * name.
	 */
	public static String getClassNameByAction(Integer action){
		return classMapInfo.get(action);
	}
}
