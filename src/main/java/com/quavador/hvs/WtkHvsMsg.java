package com.quavador.hvs;

/**
 * Holds one event polled through WtkHvs.getHvsMsg. msgType is one of the CB_TYPE_ codes, and
 * msgStr and value carry that event's payload.
 */
public class WtkHvsMsg {
	// Hvs 回调的事件类型
	public static final int CB_TYPE_INVALID = 0;
	public static final int CB_TYPE_CONN_OK = 0;
	public static final int CB_TYPE_CONN_ERR = 1;
	public static final int CB_TYPE_CONN_ING = 2;

	public static final int CB_TYPE_RESP_OK = 3;
	public static final int CB_TYPE_RESP_ERR = 4;
	public static final int CB_TYPE_TIMEOUT = 5;
	public static final int CB_TYPE_VADEND = 6;
	public static final int CB_TYPE_VOLUME = 7;
	// 消息类型
	int msgType;

	// 消息传递的内容
	String msgStr;

	// 消息传递的参数值
	int value;

	/**
	 * Package-private, so code outside com.quavador.hvs cannot create one. Instances come from
	 * this package or from native code through JNI.
	 */
	WtkHvsMsg() {
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}
}
