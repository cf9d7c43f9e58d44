/*
 * A Runnable that reads LoginWifi's final state and treats five named states as a successful login
 * and any other state as a failure. It then passes that result to the subclass's onComplete.
 */
package com.brirolia.wifi;

import android.content.Context;

import com.brirolia.flyairport.wifiutil.LoginWifi;

public abstract class WifiLoginComplete implements Runnable {

	private LoginWifi mLoginWifi;
	private Context mContext;

	public WifiLoginComplete(LoginWifi loginWifi, Context context) {
		this.mLoginWifi = loginWifi;
		this.mContext = context;
	}

	public void run() {

		int endState = mLoginWifi.getState();
		boolean loginSuccess;

		switch (endState) {

		// 已成功的状态
		case LoginWifi.BEIJING_AUTH_SUCCESS:
		case LoginWifi.GUANGZHOU_V2_AUTH_SUCCESS:
		case LoginWifi.BEIJING_NOT_MATCHING:
		case LoginWifi.GUANGZHOU_AUTH_SUCCESS:
		case LoginWifi.CHENGDU_AUTH_SUCCESS:
			loginSuccess = true;
			break;
		default:
			loginSuccess = false;
		}

		// Every state reaches onComplete; only the flag differs.
		switch (endState) {
		default:
			onComplete(loginSuccess);
		}
	}

	public abstract void onComplete(boolean loginSuccess);
}
