/*
 * Holds one airport's display and lookup data: its name, short name, city, code, server ID, pinyin
 * spellings, list group letter and sort order. Parcelable support writes the fields in a fixed
 * order, and CREATOR reads them back in that same order. The ThreeNodeEntity methods expose the
 * name, code and pinyin fields under the interface's names.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 机场固定信息，包括机场名称，机场英文code,以及机场ID用于后台查询相关数据
 */
public class AirportNameCode implements Parcelable, ThreeNodeEntity {

	/**
	 * 机场名称
	 */
	private String airportName;

	/**
	 * 城市简称
	 */
	private String shortName;

	/**
	 * 所在的城市
	 */
	private String city;

	/**
	 * 机场名称对应的英文Code
	 */
	private String airportCode;

	/**
	 * 机场在服务器的ID号，用于查询服务器数据的参数
	 */
	private String airportId;

	/**
	 * 汉语拼音
	 */
	private String pinYin = "";

	/**
	 * Has no initializer, so it stays null until set, unlike pinYin and groupName, which default
	 * to an empty string.
	 */
	private String shortPinYIn;

	/**
	 * 列表中的分组信息，字母
	 */
	private String groupName = "";

	/**
	 * 排序的大小
	 */
	private int orderNumber;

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

	public String getAirportId() {
		return airportId;
	}

	public void setAirportId(String airportId) {
		this.airportId = airportId;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public String getShortPinYIn() {
		return shortPinYIn;
	}

	public void setShortPinYIn(String shortPinYIn) {
		this.shortPinYIn = shortPinYIn;
	}

	/**
	 * Writes the same field as setShortPinYIn; the two setters differ only in the case of the
	 * name.
	 */
	public void setShortPinYin(String shortPinYin) {
		this.shortPinYIn = shortPinYin;
	}

	@Override
	public String getGroupName() {
		return groupName;
	}

	@Override
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	/**
	 * Parses the text, so non-numeric text or null throws NumberFormatException; for example "12"
	 * gives orderNumber 12.
	 */
	public void setOrderNumber(String order) {
		this.orderNumber = Integer.parseInt(order);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in createFromParcel, because Parcel values
		// are read back by position.
		dest.writeString(airportName);
		dest.writeString(shortName);
		dest.writeString(city);
		dest.writeString(airportCode);
		dest.writeString(airportId);
		dest.writeString(pinYin);
		dest.writeString(shortPinYIn);
		dest.writeString(groupName);
		dest.writeInt(orderNumber);
	}

	public static final Parcelable.Creator<AirportNameCode> CREATOR = new Parcelable.Creator<AirportNameCode>() {

		@Override
		public AirportNameCode createFromParcel(Parcel source) {
			AirportNameCode anc = new AirportNameCode();
			anc.setAirportName(source.readString());
			anc.setShortName(source.readString());
			anc.setCity(source.readString());
			anc.setAirportCode(source.readString());
			anc.setAirportId(source.readString());
			anc.setPinYin(source.readString());
			anc.setShortPinYIn(source.readString());
			anc.setGroupName(source.readString());
			// Assigned directly because setOrderNumber only accepts a string.
			anc.orderNumber = source.readInt();

			return anc;
		}

		@Override
		public AirportNameCode[] newArray(int size) {
			return new AirportNameCode[size];
		}

	};

	@Override
	public String getName() {
		return airportName;
	}

	@Override
	public String getCode() {
		return airportCode;
	}

	/**
	 * Always null, because this entity has no extra value.
	 */
	@Override
	public String getExtra() {
		return null;
	}

	@Override
	public String getPinyin() {
		return pinYin;
	}

	@Override
	public String getPinyinShort() {
		return shortPinYIn;
	}

	@Override
	public String getNameShort() {
		return shortName;
	}

}
