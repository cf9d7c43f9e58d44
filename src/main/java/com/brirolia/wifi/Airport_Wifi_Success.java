/*
 * Shows the screen after a successful Wi-Fi login: the connected network name, a running
 * hours/minutes/seconds counter of online time, and buttons to get an access code for another
 * device or to disconnect. On creation it asks LoginWifi on a plain thread how long the session
 * has been online, and the reply comes back on the main thread, where it is turned into
 * loginRecordTime. Only after that does initTimeDisplay create timeUpdateHandler, whose messages
 * with what 1 redraw the counter and post the next one; onPause and onDestroy remove them and
 * onResume sends a new one. A missing session, a failed time lookup or a successful disconnect
 * sends the user back to the Airport_Wifi screen.
 */
package com.brirolia.wifi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.wifiutil.LoginWifi;
import com.brirolia.flyairport.wifiutil.OnLineTimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * 成功登陆的Wifi结果页面
 * 
 */
public class Airport_Wifi_Success extends Activity {
	private TextView time_hour, time_minute, time_second;
	private Context mContext;
	private TextView wifi_ssid;
	private Button acquireForOther;
	private View btn_break_network;
	/**
	 * One non-cancelable spinner is shared by the server-time fetch and the disconnect action, and
	 * each sets its own message before showing it.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * 记录登陆时间。
	 * 不赋初值，必须在使用前初始化，以提醒编程人员注意：登陆时间永远以服务器记录为准。任何读取系统时间的操作都是
	 * 不安全的
	 */
	private Date loginRecordTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_wifi_success);
		
		init();
	}

	/**
	 * Binds the views and shows the network name. It then either leaves for Airport_Wifi when
	 * there is no LoginWifi session, or starts the server-time fetch whose reply decides whether
	 * the counter starts.
	 */
	private void init() {
		mContext = this;
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("免费上网");
		
		time_hour = (TextView) findViewById(R.id.tv_time_hour);
		time_minute = (TextView) findViewById(R.id.tv_time_minute);
		time_second = (TextView) findViewById(R.id.tv_time_second);
		wifi_ssid = (TextView) findViewById(R.id.tv_wifi_ssid);
		acquireForOther = (Button) findViewById(R.id.freeWifiForOtherButton);
		btn_break_network = findViewById(R.id.btn_break_network);

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		
		WifiManager myWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = myWifiManager.getConnectionInfo();
		// WifiInfo wraps UTF-8 names in double quotes; they are dropped for display.
		String ssid = info.getSSID().replaceAll("^\"(.*)\"$", "$1");
		
		wifi_ssid.setText(getString(R.string.connect_to_wifi, ssid));

		LoginWifi loginWifi = LoginWifi.getLoginWifi(mContext, null);
		// A null LoginWifi means there is no session to show, so the screen is left at once and no
		// fetch or listener is set up.
		if (loginWifi == null) {
			backToCoverArea();
			
		} else {
			mProgressDialog.setMessage("正在获取服务器时间");
			mProgressDialog.show();
			setListener();
			// The handler is created here on the main thread, so handleMessage runs there and may
			// touch views, while the network call below runs on a separate thread.
			final Handler timeHandler = new Handler() {
				public void handleMessage(Message msg) {
					// A screen closed or rotated while the time was fetched starts no timer.
					if (isDestroyed()) {
						return;
					}
					mProgressDialog.dismiss();
					if (msg.obj != null) {
						OnLineTimeUtil onLineTimeUtil = (OnLineTimeUtil) msg.obj;
						boolean isLogin = onLineTimeUtil.getLogin();
						if (isLogin) {
							/**
							 * 服务器时间，已用时间
							 */
							long timeSpan = onLineTimeUtil.getOnlineTime();
							// Online time is taken from the device clock as milliseconds to place
							// the login moment. For example, 90000 reported at 12:00:00 gives
							// 11:58:30, so the counter starts at 00:01:30.
							loginRecordTime = new Date(new Date().getTime() - timeSpan);
							initTimeDisplay();
							return;
						}
					}
					// Reached when the reply is null or says the user is not logged in.
					backToCoverArea();
				}
			};
			Thread thread = new Thread(new Runnable() {

				public void run() {
					OnLineTimeUtil onLineTimeUtil = LoginWifi.getOnLineTime();
					Message message = new Message();
					message.obj = onLineTimeUtil;
					timeHandler.sendMessage(message);
				}
			});
			thread.start();
			setListener();
		}
	}
	
	/**
	 * 时间显示
	 */
	private Handler timeUpdateHandler = null;
	/**
	 * Creates the handler once and sends the first tick. It is called only after loginRecordTime
	 * is set, which updateTimeDisplay relies on.
	 */
	private void initTimeDisplay () {
		if (timeUpdateHandler == null) {
			timeUpdateHandler = new Handler () {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						updateTimeDisplay();
					}
				}
			};
		}
		timeUpdateHandler.sendEmptyMessage(1);
	}

	/**
	 * The account button opens Login when the app user is not logged in. The disconnect button
	 * keeps this screen open on failure so it can be pressed again.
	 */
	private void setListener() {
		acquireForOther.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean didLogin = CommonVariable.isLogin(getApplicationContext());
				if (didLogin) {
					// show the result
					GetOnlineAccount getOnlineAccount = new GetOnlineAccount(mContext);
					getOnlineAccount.acquireWifiAccountForOtherDevice();
				}
				else {
					// user didn't login
					Intent intent = new Intent(getApplicationContext(), Login.class);
					startActivity(intent);
				}
			}
		});
		btn_break_network.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mProgressDialog.setMessage("正在断开连接.....");
				mProgressDialog.show();
				// The session is looked up again at click time, and only the boolean callback acts
				// on the result.
				LoginWifi loginWifi = LoginWifi.getLoginWifi(mContext, null);
				LoginWifi.OnOperationEndInterface logoutInterface = new LoginWifi.OnOperationEndInterface() {
					public void onOperationEnd(boolean op) {
						mProgressDialog.dismiss();
						if (op) {
							Toast.makeText(mContext, "成功断开连接", Toast.LENGTH_SHORT).show();
							backToCoverArea();

						} else {
							Toast.makeText(mContext, "断开连接失败，请重试",
							        Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onOperationEnd(String op) {
						// 完全不应该到这个位置
					}
				};
				loginWifi.logoutWifi(logoutInterface);
			}
		});

	}

	/**
	 * Opens Airport_Wifi and finishes this activity, so this screen is not left in the back stack.
	 */
	private void backToCoverArea() {
		Intent coverArea = new Intent(mContext, Airport_Wifi.class);
		startActivity(coverArea);
		finish();
	}
	
	@Override
	protected void onPause() {
		// Stops the repeating tick while hidden. The counter is recomputed from loginRecordTime on
		// each tick, so resuming shows the correct elapsed time.
		if (timeUpdateHandler != null) {
			timeUpdateHandler.removeMessages(1);
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The handler stays null until the server time arrives, so a resume before then starts no
		// tick.
		if (timeUpdateHandler != null) {
			timeUpdateHandler.sendEmptyMessage(1);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (timeUpdateHandler != null) {
			timeUpdateHandler.removeMessages(1);
		}
		super.onDestroy();
	}

	private void updateTimeDisplay () {
		Date currentTime = new Date ();
		// Elapsed whole seconds are split into parts. For example, 3725 s gives 1 h, 2 min, 5 s,
		// shown as 01, 02, 05. Hours are not capped, so 100 hours shows as 100.
		long timeSpan = (currentTime.getTime() - loginRecordTime.getTime()) / 1000;
		long hours = timeSpan / 3600;
		long minute = (timeSpan - hours * 3600) / 60;
		long second = (timeSpan) % 60;
		// The pattern 00 pads each part to at least two digits.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.applyPattern("00");
		
		time_hour.setText(df.format(hours));
		time_minute.setText(df.format(minute));
		time_second.setText(df.format(second));
		
		// Schedules the next tick. The chain goes on until onPause or onDestroy removes message 1.
		timeUpdateHandler.sendEmptyMessageDelayed(1, 500);
	}
}
