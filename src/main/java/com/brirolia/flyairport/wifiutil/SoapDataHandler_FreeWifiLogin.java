/*
 * Sends the free Wi-Fi login request through SoapDataHandler_SingleRequest, showing the default
 * loading dialog. The setters must be called before query(), because getSoapData reads the fields
 * on the worker thread. Subclasses supply onSoapDataSuccess and read parse_Result there.
 */
package com.brirolia.flyairport.wifiutil;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class SoapDataHandler_FreeWifiLogin extends SoapDataHandler_SingleRequest {
	
	private String mUsername;
	private String mPassword;
	private String mIpAddress;
	private String mAuthKey;
	private String mURL;
	
	public void setmUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public void setmIpAddress(String mIpAddress) {
		this.mIpAddress = mIpAddress;
	}

	public void setmAuthKey(String mAuthKey) {
		this.mAuthKey = mAuthKey;
	}
	
	public SoapDataHandler_FreeWifiLogin(Context context, String URL) {
		super(context);
		mURL = URL;
	}
	
	public void query() {
		process(true);
	}

	@Override
	public Map<String, Object> getSoapData() {
		return GetDataBySoap.GetLoginResponse(mUsername, mPassword, mIpAddress, mAuthKey, mURL);
	}

	@Override
	public Map<String, Object> getParser_Result(Object parserContent) {
		// Runs on the worker thread; the raw response goes under KEY_RESULT with a count of 1.
		parse_Result = new HashMap<String, Object>();
		parse_Result.put(POCommon.KEY_RESULT, parserContent);
		parse_Result.put(POCommon.KEY_TOTAL_COUNT, 1);
		return parse_Result;
	}
	
}
