/*
 * Holds an airport's Wi-Fi portal settings and its list of covered areas, each area having a name
 * and a picture URL. It acts as a ThreeNodeEntity by mapping the code to airportCode, the name to
 * airportName, the short name to shortName and both pinyin getters to shortPinYin. The outer and
 * nested classes each write their fields to a Parcel in a fixed order that their CREATOR reads
 * back. Both are Serializable, the outer class through ThreeNodeEntity.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * app 服务端接口 获取机场WIFI覆盖区域
 * 
 * data中的airport,airportCode,shortPinYin,shortName是为了自动补全所做的处理。
 */
public class WifiCoverAreaEntity implements ThreeNodeEntity,Parcelable {
    /**
     * ThreeNodeEntity extends Serializable, so this fixes the version of the outer class's
     * serialized form.
     */
    private static final long serialVersionUID = 1L;
	private String airport="";
    private String airportName="";
    private String shortName="";
    private String airportCode="";
    private String shortPinYin="";
    
    private String portalIp="";
    private String portalType="";
    private String loginUrl="";
    private String wifiAccountGenerateUrl="";
    private String ssid="";
    private String testUrl="";
    private String logoutUrl="";
    
    /**
     * Starts as an empty list; createFromParcel reads parcelled areas straight into it, and
     * setAreas replaces it outright.
     */
    private ArrayList<WifiAreaEntity> areas = new ArrayList<WifiAreaEntity>();

	public String getLogoutUrl() {
		return logoutUrl;
	}
	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}
	public String getAirport() {
		return airport;
	}
	public void setAirport(String airport) {
		this.airport = airport;
	}
	public String getAirportName() {
		return airportName;
	}
	public void setAirportName(String airportName) {
		this.airportName = airportName;
	}
	public String getShortName() {
		return shortName;
	}
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	public String getAirportCode() {
		return airportCode;
	}
	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}
	public String getShortPinYin() {
		return shortPinYin;
	}
	public void setShortPinYin(String shortPinYin) {
		this.shortPinYin = shortPinYin;
	}
	public String getWifiAccountGenerateUrl() {
		return wifiAccountGenerateUrl;
	}
	public void setWifiAccountGenerateUrl(String wifiAccountGenerateUrl) {
		this.wifiAccountGenerateUrl = wifiAccountGenerateUrl;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getTestUrl() {
		return testUrl;
	}
	public void setTestUrl(String testUrl) {
		this.testUrl = testUrl;
	}
	
	/**
	 * Returns the field itself, so a caller's changes to the list show up in this object.
	 */
	public ArrayList<WifiAreaEntity> getAreas() {
		return areas;
	}
	public void setAreas(ArrayList<WifiAreaEntity> areas) {
		this.areas = areas;
	}
	
	public String getPortalIp() {
		return portalIp;
	}
	public void setPortalIp(String portalIp) {
		this.portalIp = portalIp;
	}
	public String getPortalType() {
		return portalType;
	}
	public void setPortalType(String portalType) {
		this.portalType = portalType;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	@Override
	public String getCode() {
		return airportCode;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	@Override
	public String getName() {
		return airportName;
	}
	/**
	 * There is no extra data; getExtra returns null.
	 */
	@Override
	public String getExtra() {
		return null;
	}
	@Override
	public String getPinyin() {
		return shortPinYin;
	}
	/**
	 * Returns the same value as getPinyin, since only one pinyin field is kept.
	 */
	@Override
	public String getPinyinShort() {
		return shortPinYin;
	}
	@Override
	public String getNameShort() {
		return shortName;
	}
	/**
	 * Always null, because setGroupName stores nothing.
	 */
	@Override
	public String getGroupName() {
		return null;
	}
	/**
	 * Ignores its argument; there is no group field.
	 */
	@Override
	public void setGroupName(String groupName) {		
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes twelve strings and then the area list; createFromParcel depends on this exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(airport);
		dest.writeString(airportName);
		dest.writeString(shortName);
		dest.writeString(airportCode);
		dest.writeString(shortPinYin);
		dest.writeString(portalIp);
		dest.writeString(portalType);
		dest.writeString(loginUrl);
		dest.writeString(wifiAccountGenerateUrl);
		dest.writeString(ssid);
		dest.writeString(testUrl);
		dest.writeString(logoutUrl);
		// writeTypedList writes the list size, then writes each WifiAreaEntity through its own
		// writeToParcel.
		dest.writeTypedList(areas);
	}
	public static final Parcelable.Creator<WifiCoverAreaEntity> CREATOR = new Creator<WifiCoverAreaEntity>() {
		@Override
		public WifiCoverAreaEntity createFromParcel(Parcel source) {
			WifiCoverAreaEntity airportEntity = new WifiCoverAreaEntity();
			airportEntity.setAirport(source.readString());
			airportEntity.setAirportName(source.readString());
			airportEntity.setShortName(source.readString());
			airportEntity.setAirportCode(source.readString());
			airportEntity.setShortPinYin(source.readString());
			airportEntity.setPortalIp(source.readString());
			airportEntity.setPortalType(source.readString());
			airportEntity.setLoginUrl(source.readString());
			airportEntity.setWifiAccountGenerateUrl(source.readString());
			airportEntity.setSsid(source.readString());
			airportEntity.setTestUrl(source.readString());
			airportEntity.setLogoutUrl(source.readString());
			// readTypedList fills the list the new object already holds, using
			// WifiAreaEntity.CREATOR, so the areas must be read last, after all twelve strings.
			source.readTypedList(airportEntity.areas, WifiAreaEntity.CREATOR);
			return airportEntity;
		}
		@Override
		public WifiCoverAreaEntity[] newArray(int size) {
			return new WifiCoverAreaEntity[size];
		}
	};
	/**
	 * One covered area. It is parcelled as area name and then picture URL, and it is Serializable
	 * so that the outer entity's area list can be serialized with it.
	 */
	public static class WifiAreaEntity implements Parcelable, Serializable{
		private String areaName="";
		private String picUrl="";
		public String getAreaName() {
			return areaName;
		}
		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}
		public String getPicUrl() {
			return picUrl;
		}
		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(areaName);
			dest.writeString(picUrl);
		}
		public static final Creator<WifiAreaEntity> CREATOR = new Creator<WifiAreaEntity>() {
			@Override
			public WifiAreaEntity createFromParcel(Parcel source) {
				WifiAreaEntity areaEntity = new WifiAreaEntity();
				areaEntity.setAreaName(source.readString());
				areaEntity.setPicUrl(source.readString());
				return areaEntity;
			}
			@Override
			public WifiAreaEntity[] newArray(int size) {
				return new WifiAreaEntity[size];
			}
		};
	}
}
