/*
 * Gives the logged-in user an access code for another device and shows it in an alert dialog. A
 * code is cached with its fetch time in the private preferences file named by
 * WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO and is reused while less than five hours old. Otherwise a
 * SOAP request through SoapDataHandler_SingleRequest fetches a new code and overwrites the cache.
 * The cached path, the fresh path and every error path end in
 * showResultAcquiringAccountForOtherDevice.
 */
package com.brirolia.wifi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.wifiutil.GetDataBySoap;
import com.brirolia.flyairport.wifiutil.SoapDataHandler_SingleRequest;

import java.util.HashMap;
import java.util.Map;

public class GetOnlineAccount {
	/**
	 * Lifetime of a fetched code: 18000 seconds.
	 */
	private static final int WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS = 60 * 60 * 5; // 5小时

	public static final String WIFI_INFO = "wifi_infos";
	public static final String LOGIN_TIME = "login_time";
	
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO = "wifi_account_for_other_device_info";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_TRICODE = "wifi_account_tricode_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME = "wifi_account_name_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD = "wifi_account_password_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME = "wifi_account_fetch_time";
	

	private Context mContext;

	public GetOnlineAccount(Context context) {
		mContext = context;
	}

	/**
	 * 获取其他设备上网帐号
	 */
	public void acquireWifiAccountForOtherDevice() {
		final SharedPreferences settings = mContext
				.getApplicationContext()
				.getSharedPreferences(
						GetOnlineAccount.WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO,
						Context.MODE_PRIVATE);
		// 0 is the default and means no code has been fetched yet.
		long fetchTime = settings.getLong(WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME, 0);
		
		// The value stays -1 when nothing is cached, which forces a fetch. A code fetched 3600 s
		// ago leaves 18000 − 3600 = 14400 s and is reused; one fetched exactly five hours ago
		// leaves 0 and is fetched again.
		long valid_time_in_seconds = -1;
		if (fetchTime != 0) {
			long eclipsed_seconds = ( (System.currentTimeMillis() - fetchTime)) / 1000;
			valid_time_in_seconds = WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS - eclipsed_seconds;
		}
		if (valid_time_in_seconds > 0) {
			// has fetched ,and the account is valid
			String resultText = buildResultString(valid_time_in_seconds, settings);
			showResultAcquiringAccountForOtherDevice(resultText);
			
		} else {
			new SoapDataHandler_SingleRequest(mContext) {
				private static final String authKey = "YOUR_AUTH_KEY";
	
				public Map<String, Object> getSoapData() {
					return GetDataBySoap.acquireWifiAccount(CommonVariable.getPhoneNo(mContext), authKey);
				}
	
				// Keeps the raw reply as a string under "result" in the inherited parse_Result
				// map, which onSoapDataSuccess reads back.
				public Map<String, Object> getParser_Result(Object parserContent) {
					parse_Result = new HashMap<String, Object>();
					parse_Result.put("result", parserContent.toString());
					return parse_Result;
				}
	
				protected void onSoapDataSuccess() {
					String returnCode = (String) parse_Result.get("result");
					// Any reply starting with 50 is treated as an error and is not cached. Code
					// 502 has its own message, and other codes are shown as they are.
					if (returnCode.startsWith("50")) {// 表示先关的异常
						String errorMsg;
						if (returnCode.equals("502")) {
							errorMsg = "该帐号已经获取过多帐号";
						}
						else {
							errorMsg = "获取失败（失败代码" + returnCode+ "）";
						}
						showResultAcquiringAccountForOtherDevice(errorMsg);
						return;
					}
	
					// Any other reply is the code itself. It is saved with the current time so
					// later calls within five hours reuse it, and commit stores it before
					// buildResultString reads it back from settings.
					settings.edit()
							.putString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_TRICODE,returnCode)
							.putLong(WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME,
									System.currentTimeMillis()).commit();
					// A fresh code gets the full five hours, shown as 5小时0分钟.
					String resultText = buildResultString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS, settings);
					showResultAcquiringAccountForOtherDevice(resultText);
				}
			
				// Each network or parsing failure below passes its own fixed code, which is shown
				// in the same failure message format.
				private void internalErrorHandler (String returnCode) {
					showResultAcquiringAccountForOtherDevice( "获取失败（失败代码" + returnCode+ "）");

				}
				protected void onNetworkUnknow() {
					internalErrorHandler("2301");
				}
				protected void onNetworkTimeout() {
					internalErrorHandler("2302");
				}
				protected void onNetworkUnreachable() {
					internalErrorHandler("2303");
				}
				protected void onNetworkXmlParserError() {
					internalErrorHandler("2304");
				}
				protected void onUnknownError() {
					internalErrorHandler("2305");
				}			
			}.process(true);
		}
	}

	/**
	 * Puts the message in a TextView inside a vertical LinearLayout. The OK button has no
	 * listener, so pressing it only closes the dialog.
	 */
	private void showResultAcquiringAccountForOtherDevice(String message) {
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		final TextView textOutput = new TextView(mContext);
		textOutput.setText(message);
		ViewGroup.LayoutParams textOutputLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textOutput.setLayoutParams(textOutputLayoutParams);
		textOutput.setRight(10);
		textOutput.setTextSize(15);

		final LinearLayout dialogLayout = new LinearLayout(mContext);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.addView(textOutput);

		dialogBuilder.setTitle("获取上网帐号")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(dialogLayout)
				.setPositiveButton("确定", null)
				.show();
	}
	
	/**
	 * Remaining time is shown in whole hours and minutes, and leftover seconds are dropped. For
	 * example, 5000 s gives 1小时23分钟. A missing code shows as empty.
	 */
	private String buildResultString (long remaining_seconds, SharedPreferences settings) {
		String resultText = "验证码 : ";
		resultText += settings.getString(
				GetOnlineAccount.WIFI_ACCOUNT_FOR_OTHER_DEVICE_TRICODE, "")
				+ "\n";
		resultText += ("有效时间还剩：");
		long remaining_hour = remaining_seconds / 3600;
		long remaining_min = (remaining_seconds - remaining_hour*3600) / 60;
		resultText += (Integer.toString((int) remaining_hour) + "小时");
		resultText += (Integer.toString((int) remaining_min) + "分钟");
		return resultText;
	}
}
