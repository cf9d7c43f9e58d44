/*
 * Loads the indoor map info for one airport. getData requests it with the stored token and the
 * airport id. parseResult turns the response's "mapInfo" content into IndoorMapAirportInfoEntity
 * objects. Subclasses such as AirportMap act on the parsed result afterwards.
 */
package com.brirolia.flyairport.airportmap;

import android.content.Context;

import com.brirolia.flyairport.data.BaseDataHandler;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.data.GetDataMethod;
import com.brirolia.flyairport.entity.IndoorMapAirportInfoEntity;
import com.brirolia.flyairport.parser.ServerData_Parser;

import java.util.Map;

/**
 * <p>Title: AirportMapDataHandler.java</p>
 *
 * <pre>Description: 地图数据处理类</pre>
*/
public abstract class AirportMapDataHandler extends BaseDataHandler {

	private String airportId;
	
	public AirportMapDataHandler(Context mContext,String airportId) {
		super(mContext);
		this.airportId=airportId;
	}
	
	@Override
	public Map<String, Object> getData() {
		return GetDataMethod.getIndoorInfoByAirportId(CommonVariable.getToken(mContext),airportId);
	}
	
	@Override
	public Map<String, Object> parseResult(String parserContent) {
		// The result is stored in parse_Result as well as returned, so subclass callbacks can read
		// the entity list from it.
		return parse_Result = new ServerData_Parser<IndoorMapAirportInfoEntity>() {
			@Override
			protected IndoorMapAirportInfoEntity getNewEntity() {
				return new IndoorMapAirportInfoEntity();
			}
		}.parser(parserContent, true, "mapInfo");
	}
	
}
