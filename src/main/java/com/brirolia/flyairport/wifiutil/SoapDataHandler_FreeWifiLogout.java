/*
 * Sends the free Wi-Fi logout request the same way as the login handler, but with a disconnecting
 * message in the progress dialog. mIpAddress, mAuthKey and mType are read when the worker thread
 * calls getSoapData, so set them before query().
 */
package com.brirolia.flyairport.wifiutil;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class SoapDataHandler_FreeWifiLogout extends SoapDataHandler_SingleRequest {

	private String mIpAddress;
	private String mAuthKey;
	private int mType;
	private String mURL;
	
	public void setmType(int mType) {
		this.mType = mType;
	}

	public void setmIpAddress(String mIpAddress) {
		this.mIpAddress = mIpAddress;
	}

	public void setmAuthKey(String mAuthKey) {
		this.mAuthKey = mAuthKey;
	}
	public SoapDataHandler_FreeWifiLogout(Context context, String URL) {
		super(context, "正在断开...");
		mURL = URL;
	}
	
	public void query() {
		// Passing true shows the progress dialog; a call made while a request is still running is
		// ignored.
		process(true);
	}

	@Override
	public Map<String, Object> getSoapData() {
		return GetDataBySoap.GetLoginOutResponse(mIpAddress, mAuthKey, mType, mURL);
	}

	@Override
	public Map<String, Object> getParser_Result(Object parserContent) {
		parse_Result = new HashMap<String, Object>();
		parse_Result.put(POCommon.KEY_RESULT, parserContent);
		parse_Result.put(POCommon.KEY_TOTAL_COUNT, 1);
		return parse_Result;
	}
	
}
