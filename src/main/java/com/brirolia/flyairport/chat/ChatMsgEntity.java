/*
 * Holds one chat message: numeric ids and a timestamp parsed from strings, the text, and a flag
 * for incoming or outgoing.
 */
package com.brirolia.flyairport.chat;

public class ChatMsgEntity {
	private static final String TAG = ChatMsgEntity.class.getSimpleName();
	private int msgId;
	private long time;
	private int senderId;
	private int receiveId;
	private String content;
	/**
	 * Defaults to 1 for incoming; ChatDetailActivity sets 0 on messages the user sends.
	 */
	private int isInComingMeg = 1;
	
	public int getMsgId() {
		return msgId;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for null or non-numeric input; the id setters
	 * below behave the same way.
	 */
	public void setMsgId(String msgId) {
		this.msgId = Integer.parseInt(msgId);
	}
	
	public long getTime() {
		return time;
	}
	
	/**
	 * Parsed with Long.parseLong; callers pass epoch milliseconds or the server's time value.
	 */
	public void setTime(String time) {
		this.time = Long.parseLong(time);
	}
	
	public int getSenderId() {
		return senderId;
	}
	
	public void setSenderId(String senderId) {
		this.senderId = Integer.parseInt(senderId);
	}
	
	public int getReceiveId() {
		return receiveId;
	}
	
	public void setReceiveId(String receiveId) {
		this.receiveId = Integer.parseInt(receiveId);
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public int getIsInComingMeg() {
		return isInComingMeg;
	}
	
	public void setIsInComingMeg(int isInComingMeg) {
		this.isInComingMeg = isInComingMeg;
	}
	
}
