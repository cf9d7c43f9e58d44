/*
 * Holds one notification, its ID, send time and text, filled from strings where the ID and time
 * are parsed as numbers and the time is read as epoch milliseconds. It crosses Android components
 * as a Parcelable, with the send time written as formatted text and parsed back by the deprecated
 * Date(String) constructor, so sendTime must be set before writeToParcel runs.
 */
package com.brirolia.flyairport.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationEntity implements Parcelable{
	private long dynamicId;
	private Date sendTime;
    private String content;
	
    
	public long getDynamicId() {
		return dynamicId;
	}
	public void setDynamicId(String dynamicId) {
		this.dynamicId = Long.parseLong(dynamicId);
	}
	
	public Date getSendTime() {
		return sendTime;
	}
	
	public void setSendTime(String sendTime) {
		// Expects epoch milliseconds as text; anything else throws NumberFormatException.
		this.sendTime = new Date(Long.parseLong(sendTime));
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeLong(dynamicId);
		// Seconds precision only: milliseconds of sendTime are lost in the round trip.
		dest.writeString(sdf.format(sendTime));
	    dest.writeString(content);
	}
	
    public static final Creator<NotificationEntity> CREATOR=new Creator<NotificationEntity>() {
		
		@Override
		public NotificationEntity[] newArray(int size) {
			return new NotificationEntity[size];
		}
		
		@Override
		public NotificationEntity createFromParcel(Parcel source) {
			// Fields are read in the order writeToParcel wrote them: ID, time text, then content.
			NotificationEntity entity= new NotificationEntity();
			entity.dynamicId = source.readLong();
			String time=source.readString();
			entity.sendTime = new Date(time);
			entity.content = source.readString();
			return entity;
		}
	};

	
}
