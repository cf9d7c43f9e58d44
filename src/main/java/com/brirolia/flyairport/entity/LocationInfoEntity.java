/*
 * Plain holder for the current airport's id, code, name, city code, city name and short name.
 * Every value is a string stored and returned as given, with no validation, so any of them is null
 * until set. The setters are independent and can be called in any order.
 */
package com.brirolia.flyairport.entity;

/**
 * 当前所在机场信息（服务器节点 locationInfo，也由本地机场库生成）
 */
public class LocationInfoEntity {
	/**
	 *  机场ID
	 */
	String airportId;
	/**
	 *  机场代码
	 */
	String airportCode;
	/**
	 *  机场名称
	 */
	String airportName;
	/**
	 *  城市代码
	 */
	String cityCode;
	/**
	 *  城市名称
	 */
	String cityName;
	/**
	 *  机场简称
	 */
	String shortName;

	public String getAirportId() {
		return airportId;
	}

	public void setAirportId(String airportId) {
		this.airportId = airportId;
	}

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

	public String getAirportName() {
		return airportName;
	}

	public void setAirportName(String airportName) {
		this.airportName = airportName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
}
