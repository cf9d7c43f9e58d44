/*
 * Holds an airport's configuration: IDs, names, logo, coordinates, city, bus and subway flags, and
 * a list of service labels. Setters for the numeric and boolean fields take strings and parse
 * them. Each LabelEntity describes one service entry with a local flag, a numeric type, a name and
 * a URL.
 */
package com.brirolia.flyairport.entity;

import java.util.ArrayList;

public class ConfigurationEntity {
	/**
	 * One service label; typeName is numeric, and servicesUrl is declared below its accessors.
	 */
	public static class LabelEntity {
		boolean isLocalService;
		int typeName;
		String servicesName;

		public boolean isLocalService() {
			return isLocalService;
		}

		public void setLocalService(boolean isLocalService) {
			this.isLocalService = isLocalService;
		}

		public int getTypeName() {
			return typeName;
		}

		/**
		 * Throws NumberFormatException for null or non-numeric text.
		 */
		public void setTypeName(String type) {
			this.typeName = Integer.parseInt(type);
		}

		public String getServicesName() {
			return servicesName;
		}

		public void setServicesName(String servicesName) {
			this.servicesName = servicesName;
		}

		public String getServicesUrl() {
			return servicesUrl;
		}

		public void setServicesUrl(String servicesUrl) {
			this.servicesUrl = servicesUrl;
		}

		String servicesUrl;
	}

	int airportId;

	String airportCode;
	String airportName;
	String airportLogo;
	String shortName;
	float airportLongtitude;
	float airportLatitude;
	String cityName;
	String cityCode;
	boolean hasBus;
	boolean hasSubway;

	/**
	 * Stays null until setLabelList is called, because the constructor does not create a list.
	 */
	ArrayList<LabelEntity> labelList;

	public ArrayList<LabelEntity> getLabelList() {
		return labelList;
	}

	public void setLabelList(ArrayList<LabelEntity> labelList) {
		this.labelList = labelList;
	}

	public ConfigurationEntity() {
		super();
	}

	@Override
	public String toString() {
		// The string begins with a comma and leaves out hasBus, hasSubway and labelList.
		return ",airportId:" + airportId + ",airportCode:" + airportCode + ",airportName:" + airportName
				+ ",airportLogo:" + airportLogo + ",shortName:" + shortName + ",airportLongtitude:"
				+ airportLongtitude + ",airportLatitude:" + airportLatitude + ",cityName:" + cityName
				+ ",cityCode:" + cityCode;

	}

	public int getAirportId() {
		return airportId;
	}

	public void setAirportId(String airportId) {
		this.airportId = Integer.parseInt(airportId);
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

	public String getAirportLogo() {
		return airportLogo;
	}

	public void setAirportLogo(String airportLogo) {
		this.airportLogo = airportLogo;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public float getAirportLongtitude() {
		return airportLongtitude;
	}

	public void setAirportLongtitude(String airportLongtitude) {
		// Float.parseFloat throws NullPointerException for null and NumberFormatException for
		// non-numeric text; setAirportLatitude behaves the same way.
		this.airportLongtitude = Float.parseFloat(airportLongtitude);
	}

	public float getAirportLatitude() {
		return airportLatitude;
	}

	public void setAirportLatitude(String airportLatitude) {
		this.airportLatitude = Float.parseFloat(airportLatitude);
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public boolean isHasBus() {
		return hasBus;
	}

	public void setHasBus(String hasBus) {
		// Boolean.parseBoolean returns true only for "true" in any letter case, so "1", "yes" or
		// null all give false; setHasSubway behaves the same way.
		this.hasBus = Boolean.parseBoolean(hasBus);
	}

	public boolean isHasSubway() {
		return hasSubway;
	}

	public void setHasSubway(String hasSubway) {
		this.hasSubway = Boolean.parseBoolean(hasSubway);
	}

}
