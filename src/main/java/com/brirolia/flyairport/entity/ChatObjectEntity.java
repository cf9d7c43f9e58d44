/*
 * Holds one chat-object entry: numeric IDs, type and status, plus a name, description and image
 * URL. The numeric fields are stored as ints but set from strings, which matches the way the
 * database layer reads them back. The entry travels as a Parcelable, with its seven fields written
 * and read in the same order.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatObjectEntity implements Parcelable {
	/**
	 * Defaults are zero or an empty string, so a fresh instance has no null fields until a setter
	 * is given null.
	 */
	private int connectId = 0;
	private int airportId = 0;
	private String name = "";
	private String description = "";
	private int serverType = 0;
	private int status = 0;
	private String imageUrl = "";

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in CREATOR has to mirror this write order field by field.
		dest.writeInt(connectId);
		dest.writeInt(airportId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(serverType);
		dest.writeInt(status);
		dest.writeString(imageUrl);
	}

	public static final Parcelable.Creator<ChatObjectEntity> CREATOR = new Creator<ChatObjectEntity>() {

		@Override
		public ChatObjectEntity createFromParcel(Parcel source) {
			ChatObjectEntity data = new ChatObjectEntity();
			// Ints are turned into strings only so they can go through the string setters, which
			// parse them back to the same values.
			data.setConnectId(Integer.toString(source.readInt()));
			data.setAirportId(Integer.toString(source.readInt()));
			data.setName(source.readString());
			data.setDescription(source.readString());
			data.setServerType(Integer.toString(source.readInt()));
			data.setStatus(Integer.toString(source.readInt()));
			data.setImageUrl(source.readString());
			return data;
		}

		@Override
		public ChatObjectEntity[] newArray(int size) {
			return new ChatObjectEntity[size];
		}
	};

	public int getConnectId() {
		return connectId;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric text, and there is no
	 * fallback; the same holds for setAirportId, setServerType and setStatus.
	 */
	public void setConnectId(String connectId) {
		this.connectId = Integer.parseInt(connectId);
	}

	public int getAirportId() {
		return airportId;
	}

	public void setAirportId(String airportId) {
		this.airportId = Integer.parseInt(airportId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = Integer.parseInt(serverType);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = Integer.parseInt(status);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
