/*
 * Holds one bus or metro line between the airport and the city; it is filled through string
 * setters and passed between components as a Parcelable. trafficType and direction are parsed to
 * int when set. midwayPoint and tel are never null, whether after construction or after their
 * setters. writeToParcel and CREATOR handle the same eleven fields in the same order, so a field
 * added to one must go into the other at the same position.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 机场巴士/地铁线路（服务器节点 trafficList）
 */
public class AirportTrafficEntity implements Parcelable {
	/**
	 *  交通类型：0 巴士，1 地铁
	 */
	int trafficType;
	/**
	 *  方向：0 机场到市区，1 市区到机场
	 */
	int direction;
	String name;
	String startPoint;
	String endPoint;
	/**
	 *  途经站点，逗号分隔
	 */
	String midwayPoint = "";
	String intervalTime;
	String ticketPrice;
	String firstTime;
	String lastTime;
	/**
	 *  电话，逗号分隔
	 */
	String tel = "";

	public AirportTrafficEntity() {
	}

	public int getTrafficType() {
		return trafficType;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text: "1" gives 1, but
	 * "" throws.
	 */
	public void setTrafficType(String trafficType) {
		this.trafficType = Integer.parseInt(trafficType);
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Parsed like setTrafficType; non-numeric text throws before the field changes.
	 */
	public void setDirection(String direction) {
		this.direction = Integer.parseInt(direction);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getMidwayPoint() {
		return midwayPoint;
	}

	public void setMidwayPoint(String midwayPoint) {
		// Null becomes the empty string, so readers always get a String.
		this.midwayPoint = midwayPoint == null ? "" : midwayPoint;
	}

	public String getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(String intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		// Same null-to-empty rule as midwayPoint.
		this.tel = tel == null ? "" : tel;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(trafficType);
		dest.writeInt(direction);
		dest.writeString(name);
		dest.writeString(startPoint);
		dest.writeString(endPoint);
		dest.writeString(midwayPoint);
		dest.writeString(intervalTime);
		dest.writeString(ticketPrice);
		dest.writeString(firstTime);
		dest.writeString(lastTime);
		dest.writeString(tel);
	}

	/**
	 * Parcelable requires this. It builds the object with the no-argument constructor and assigns
	 * the fields directly, skipping the setters because the ints are already parsed. The read
	 * order must match writeToParcel exactly.
	 */
	public static final Parcelable.Creator<AirportTrafficEntity> CREATOR = new Parcelable.Creator<AirportTrafficEntity>() {
		@Override
		public AirportTrafficEntity createFromParcel(Parcel source) {
			AirportTrafficEntity entity = new AirportTrafficEntity();
			entity.trafficType = source.readInt();
			entity.direction = source.readInt();
			entity.name = source.readString();
			entity.startPoint = source.readString();
			entity.endPoint = source.readString();
			entity.midwayPoint = source.readString();
			entity.intervalTime = source.readString();
			entity.ticketPrice = source.readString();
			entity.firstTime = source.readString();
			entity.lastTime = source.readString();
			entity.tel = source.readString();
			return entity;
		}

		@Override
		public AirportTrafficEntity[] newArray(int size) {
			return new AirportTrafficEntity[size];
		}
	};
}
