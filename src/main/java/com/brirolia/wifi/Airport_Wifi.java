/*
 * Guides the user onto the airport's free Wi-Fi and logs them in to it. init either refreshes
 * expired coverage data through a list handler or asks the server on a background thread whether
 * the user is already online. If they are, it jumps to the success screen. Otherwise
 * setOnLoadedConfiguratin sets the SSID to look for, wires the buttons, shows the current Wi-Fi
 * state and fills the coverage-area pager. A receiver registered in onStart and removed in
 * onDestroy keeps the Wi-Fi state display current. The free-Wi-Fi button runs the account checks,
 * derives the password and hands login to LoginWifi with a completion callback.
 */
package com.brirolia.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brirolia.flyairport.R;
import com.brirolia.flyairport.adapter.ViewPage_Adapter;
import com.brirolia.flyairport.data.CommonVariable;
import com.brirolia.flyairport.database.DataBase_WifiCoverArea;
import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.entity.ThreeNodeEntity;
import com.brirolia.flyairport.entity.WifiCoverAreaEntity;
import com.brirolia.flyairport.handler.AirportListHandler;
import com.brirolia.flyairport.main.ApplicationCrash;
import com.brirolia.flyairport.personalinfo.Login;
import com.brirolia.flyairport.util.EncryptUtil;
import com.brirolia.flyairport.util.Index_Retrieve_Activity;
import com.brirolia.flyairport.util.MyPageControl;
import com.brirolia.flyairport.wifiutil.LoginWifi;
import com.brirolia.flyairport.wifiutil.OnLineTimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Airport_Wifi extends Activity
{
	
	private WifiManager wifiManager;
	private TextView tv_ssid_toast;
	private TextView tv_wifi_toast;
	private TextView tv_net;
	private List<ScanResult> scanResultList;
	/**
	 * Holds the distinct SSIDs from the latest scan; startScan clears it before each refill, so it
	 * never carries SSIDs over from an earlier scan.
	 */
	private HashSet<String> ssidSet;
	/**
	 * Starts as a default and is replaced by the first coverage entry's SSID for the current
	 * airport. The prompts, the connected-network comparison and the scan check all read the
	 * current value.
	 */
	private String SPECIAL_SSID = "Airport-Free-WiFi";
	private View btn_retry;
	private View layout_connect;
	private TextView tv_connection;
	private View layout_configuration;
	private View layout_connected;
	private View btn_freeWifi;
	private Button btn_cover_area;
	private Context context;
	/**
	 * Passed to the coverage-area picker and matched again in onActivityResult.
	 */
	private final int REQUEST_CODE_AREA_SELECT = 1;
	private ViewPager swipeView;
	/**
	 * Stays null until onStart registers it, and the null check there keeps it from being
	 * registered twice.
	 */
	private WIFIReceiver receiver;
	private MyPageControl pageControl;

	private ProgressDialog progressDialog;

	/**
	 * Assigned only on the expired-data path; the retry button calls process on this same
	 * instance.
	 */
	private AirportListHandler soapdata_getList;

	private View btn_getCountForOther;

	private ToggleButton toggleButton;

	public Airport_Wifi()
	{
		// Created here so startScan can clear and refill it without a null check.
		ssidSet = new HashSet<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airport_wifi);
		init();
	}

	private void init()
	{
		context = this;
		((TextView) findViewById(R.id.title)).setText("一键上网");
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		btn_cover_area = (Button) findViewById(R.id.head_right);
		btn_cover_area.setVisibility(View.VISIBLE);
		btn_cover_area.setText("覆盖机场");

		swipeView = (ViewPager) findViewById(R.id.swipe_view);
		pageControl = (MyPageControl) findViewById(R.id.page_control);

		layout_configuration = findViewById(R.id.layout_configuration);

		btn_retry = findViewById(R.id.btn_retry);

		layout_connect = findViewById(R.id.layout_connect);

		toggleButton = (ToggleButton) findViewById(R.id.button_toggle);

		tv_ssid_toast = (TextView) findViewById(R.id.tv_ssid_toast);
		tv_wifi_toast = (TextView) findViewById(R.id.tv_wifi_toast);
		tv_net = (TextView) findViewById(R.id.tv_net);
		tv_connection = (TextView) findViewById(R.id.tv_connect);
		layout_connected = findViewById(R.id.layout_connected);
		btn_freeWifi = findViewById(R.id.btn_freewifi);
		btn_getCountForOther = findViewById(R.id.btn_account_for_other);
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);

		// The expiry flag is read and the database closed before branching, so neither path holds
		// the database open while it waits on the network.
		DataBase_WifiCoverArea database = new DataBase_WifiCoverArea(context);
		boolean isExpire = database.isExpire();
		database.close();

		if (isExpire)
		{

			// When super.handleMessage returns and handleData has not set the flag, the retry
			// button is shown instead of the configuration.
			soapdata_getList = new AirportListHandler(this, 0)
			{
				// set once data arrives; otherwise the load is treated as failed
				boolean isGetData;

				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					if (!isGetData)
					{
						setOnLoadConfiguratinFailed();
					}
				}

				@Override
				protected void handleData(ArrayList<ThreeNodeEntity> datas,
						boolean isExitUpdate)
				{
					setOnLoadedConfiguratin();
					isGetData = true;
				}

			};

			soapdata_getList.process(true);

		}
		else
		{
			// A non-null login helper leads to the server online check; a null one goes straight
			// to the configuration screen.
			LoginWifi loginWifi = LoginWifi.getLoginWifi(context, null);
			if (loginWifi != null)
			{
				checkIsOnAirportWifi();
			}
			else
			{
				setOnLoadedConfiguratin();
			}

		}

	}

	private void checkIsOnAirportWifi()
	{

		progressDialog.setMessage("检测服务器连接....");
		// Built on the UI thread, so handleMessage can touch views. A null result, or one whose
		// getLogin is false, falls through to the normal configuration screen. A logged-in result
		// opens the success screen and finishes this one.
		final Handler timeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				if (msg.obj != null)
				{
					OnLineTimeUtil onLineTimeUtil = (OnLineTimeUtil) msg.obj;
					boolean isLogin = onLineTimeUtil.getLogin();
					if (isLogin)
					{
						Intent wifiSuccess = new Intent(context,
								Airport_Wifi_Success.class);
						startActivity(wifiSuccess);
						finish();
						return;
					}
				}
				setOnLoadedConfiguratin();
			}
		};
		// The online-time query runs off the UI thread, and its result, possibly null, is handed
		// back as message.obj.
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				
					OnLineTimeUtil onLineTimeUtil = LoginWifi.getOnLineTime();
					Message message = new Message();
					message.obj = onLineTimeUtil;
					timeHandler.sendMessage(message);
			
			}
		});
		thread.start();
	}

	/**
	 * Reads the airport code from the application's location info and upper-cases it, so "pek"
	 * becomes "PEK", the same form onActivityResult uses. SPECIAL_SSID has to be replaced before
	 * setSSID, or the prompt text and SSID comparisons would use the old value.
	 */
	private void setOnLoadedConfiguratin()
	{
		layout_configuration.setVisibility(View.GONE);
		LocationInfoEntity lie = ((ApplicationCrash) this.getApplication())
        .getLocationInfo();
		String airportCode = lie.getAirportCode().toUpperCase();
		DataBase_WifiCoverArea db = new DataBase_WifiCoverArea(context);
		ArrayList<WifiCoverAreaEntity> airportInfo = db
				.getAirportInfo(airportCode);
		db.close();
		if (airportInfo != null && airportInfo.size() > 0)
		{
			WifiCoverAreaEntity coverEntity = airportInfo.get(0);
		
			SPECIAL_SSID = coverEntity.getSsid();
		}

		setListener();
		setSSID();
		changeCoverArea(airportCode);

	}

	/**
	 * Shows the retry button; a click hides it again and repeats the same list request, which
	 * leads back here or to setOnLoadedConfiguratin.
	 */
	protected void setOnLoadConfiguratinFailed()
	{
		btn_retry.setVisibility(View.VISIBLE);
		btn_retry.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btn_retry.setVisibility(View.GONE);
				soapdata_getList.process(true);

			}
		});
	}

	/**
	 * Fills the prompt with the current SPECIAL_SSID, then draws the UI for the Wi-Fi state read
	 * right now instead of waiting for the first broadcast.
	 */
	private void setSSID()
	{
		tv_ssid_toast
				.setText(getResources().getString(R.string.select_specified_wifi, SPECIAL_SSID));
		wifiManager.getConnectionInfo();
		updateByWifiState(wifiManager.getWifiState());

	}

	/**
	 * True only while mobile data is CONNECTED or CONNECTING. A NullPointerException, for example
	 * when the device reports no mobile network info, is turned into false.
	 */
	private boolean judgeNetType_3G()
	{
		try
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING)
			{
				return true;
			}

		}
		catch (NullPointerException e)
		{
			return false;
		}
		return false;
	}

	/**
	 * True while Wi-Fi is CONNECTED or CONNECTING, so a connection still being set up already
	 * counts as Wi-Fi.
	 */
	private boolean judgeNetType_Wifi()
	{
		ConnectivityManager mConnectivity = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = mConnectivity.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING)
		{
			return true;
		}
		return false;
	}

	/**
	 * The status text is red in every state except ENABLED. The toggle is disabled during ENABLING
	 * and DISABLING so it can't be flipped mid-change. Only ENABLED goes on to getSSID to check
	 * which network is joined.
	 */
	private void updateByWifiState(int wifiState)
	{

		tv_net.setTextColor(Color.RED);
		switch (wifiState)
		{
		case WifiManager.WIFI_STATE_ENABLING:
			toggleButton.setEnabled(false);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("正在打开...");
			tv_connection.setVisibility(View.GONE);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			tv_net.setTextColor(Color.BLACK);
			toggleButton.setEnabled(true);
			toggleButton.setChecked(true);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("");
			tv_connection.setVisibility(View.GONE);
			getSSID();
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			toggleButton.setEnabled(false);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("正在关闭...");
			tv_connection.setVisibility(View.GONE);
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			toggleButton.setEnabled(true);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("请先开启 Wi-Fi设备");
			tv_connection.setVisibility(View.GONE);
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
		default:
			toggleButton.setEnabled(true);
			toggleButton.setChecked(false);
			tv_wifi_toast.setVisibility(View.INVISIBLE);
			tv_net.setText("wifi不可用");
			tv_connection.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Reads the joined network only when Wi-Fi reports connected. Otherwise it shows a connecting
	 * message and leaves both connect layouts as they were.
	 */
	private void getSSID()
	{
		NetworkInfo wifiNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo.isConnected())
		{
			WifiInfo info = wifiManager.getConnectionInfo();
			String ssid = info.getSSID();

			if (null != ssid)
			{
				// Android reports SSIDs in quotes, so "\"Airport-Free-WiFi\"" becomes
				// Airport-Free-WiFi before the comparison; an SSID without quotes is left
				// unchanged.
				ssid = ssid.replaceAll("^\"(.*)\"$", "$1");
				tv_wifi_toast.setVisibility(View.VISIBLE);
				tv_net.setText(ssid);
				// The airport network shows the connected layout. Any other network shows the
				// connect layout and runs a scan to choose the hint text.
				if (ssid.equals(SPECIAL_SSID))
				{
					tv_connection.setVisibility(View.GONE);
					layout_connect.setVisibility(View.GONE);
					layout_connected.setVisibility(View.VISIBLE);
				}
				else
				{
					tv_connection.setVisibility(View.VISIBLE);
					layout_connected.setVisibility(View.GONE);
					layout_connect.setVisibility(View.VISIBLE);
					setConnectAction();
				}
			}
		}
		else
		{
			tv_net.setText("正在链接...");
		}
	}

	/**
	 * Both branches open the system Wi-Fi settings on click; only the text differs, depending on
	 * whether the scan saw SPECIAL_SSID.
	 */
	private void setConnectAction()
	{
		boolean scanResult = startScan();
		if (scanResult)
		{
			tv_connection.setText("去选择" + SPECIAL_SSID);
			tv_connection.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
			});
		}
		else
		{
			tv_connection.setText("未找到" + SPECIAL_SSID);
			tv_connection.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);
				}
			});

		}
	}

	/**
	 * Returns true when SPECIAL_SSID is among the scan results. The scan just requested completes
	 * asynchronously, so getScanResults returns whatever results the system already holds.
	 */
	private boolean startScan()
	{
		wifiManager.startScan();
		scanResultList = wifiManager.getScanResults();
		ssidSet.clear();
		for (ScanResult result : scanResultList)
		{
			if (!ssidSet.contains(result.SSID))
			{
				ssidSet.add(result.SSID);
			}
		}
		if (ssidSet.contains(SPECIAL_SSID))
		{
			return true;
		}

		return false;
	}

	/**
	 * The receiver is registered on the application context with separate filters for connectivity
	 * changes and Wi-Fi state changes, and onDestroy unregisters it from that same context.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (receiver == null)
		{
			receiver = new WIFIReceiver();
			IntentFilter filter1 = new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION);
			IntentFilter filter2 = new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION);
			getApplicationContext().registerReceiver(receiver, filter1);
			getApplicationContext().registerReceiver(receiver, filter2);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		getApplicationContext().unregisterReceiver(receiver);
	}

	/**
	 * Wires the four controls. This runs each time setOnLoadedConfiguratin runs, and each time the
	 * listeners are replaced, not added a second time.
	 */
	private void setListener()

	{
		btn_cover_area.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,
						Index_Retrieve_Activity.class);
				// The picker receives 0 under the same key it uses for the selected entity it
				// returns.
				intent.putExtra("bundle_key_data_object", 0);
				startActivityForResult(intent, REQUEST_CODE_AREA_SELECT);
			}
		});

		// Used only as a Runnable through handler.postDelayed, so run executes on the UI thread
		// and never as a separate thread.
		final Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				toggleButton.setEnabled(true);
			}
		});

		final Handler handler = new Handler();

		toggleButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The toggle is disabled right away only when Wi-Fi is being turned on; when
				// turning off, the DISABLING broadcast disables it through updateByWifiState.
				if (!wifiManager.isWifiEnabled())
				{
					toggleButton.setEnabled(false);

					wifiManager.setWifiEnabled(true);
				}
				else
				{
					wifiManager.setWifiEnabled(false);
				}
				// re-enable the toggle after 10 seconds in case no state change arrives
				handler.postDelayed(thread, 10 * 1000);
			}
		});
		btn_freeWifi.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				freeWifiLoginOrAccountLogin();
			}

		});
		// Getting an account for another device needs a logged-in user; otherwise the login screen
		// opens.
		btn_getCountForOther.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				boolean didLogin = CommonVariable.isLogin(getApplicationContext());
				if (didLogin)
				{
					GetOnlineAccount account = new GetOnlineAccount(context);
					account.acquireWifiAccountForOtherDevice();
				}
				else
				{
					Intent intent = new Intent(getApplicationContext(),
							Login.class);
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * Checks run in a fixed order. A logged-out user goes to the login screen. Active mobile data
	 * gets a warning and stops here. Wi-Fi that is neither connected nor connecting opens a prompt
	 * to Wi-Fi settings. Only connected Wi-Fi reaches startWifiLogin.
	 */
	protected void freeWifiLoginOrAccountLogin()
	{
		boolean didLogin = CommonVariable.isLogin(getApplicationContext());
		if (didLogin)
		{

			if (judgeNetType_3G())
			{
				alertUser();
				return;
			}
			if (!judgeNetType_Wifi())
			{
				selectWifi();
				return;
			}

			startWifiLogin();
		}
		else
		{
			Intent intent = new Intent(getApplicationContext(), Login.class);
			startActivity(intent);
		}
	}

	private void alertUser()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder
				.setMessage("您正在使用数据网络，请切换到\nWi-Fi以节省流量");
		dialogBuilder.setNeutralButton("取消", null);
		dialogBuilder.create().show();

	}

	private void selectWifi()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setMessage("您的Wi-Fi还没打开，请选择");
		dialogBuilder.setNeutralButton("WiFi设置", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(
						android.provider.Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Builds the login helper from the stored coverage list and sets the phone number as username.
	 * The callback is registered before onConnected starts the login, so the result reaches
	 * handleLoginResult, which runs after the progress dialog is dismissed.
	 */
	private void startWifiLogin()
	{

		DataBase_WifiCoverArea db = new DataBase_WifiCoverArea(context);
		ArrayList<WifiCoverAreaEntity> list = (ArrayList<WifiCoverAreaEntity>) db.getList();
		db.close();
		LoginWifi loginWifi = LoginWifi.getLoginWifi(context, list);
		// The stored password is the login's MD5 hex digest. It is SHA-256-hex encoded and
		// lower-cased, and the server login uses only this derived value.
		String md5String = CommonVariable.getPassword(context);
		String password = EncryptUtil.getSHA256HexString(md5String)
				.toLowerCase();
		loginWifi.setmUsername(CommonVariable.getPhoneNo(context));
		loginWifi.setmPassword(password);
		progressDialog.setMessage("获取账号....");
		progressDialog.show();
		WifiLoginComplete loginComplete = new WifiLoginComplete(loginWifi,
				context)
		{

			@Override
			public void onComplete(boolean loginResult)
			{
				progressDialog.dismiss();
				handleLoginResult(loginResult);

			}
		};
		loginWifi.addCallback(loginComplete);
		loginWifi.onConnected();

	}

	/**
	 * Turns the login outcome into navigation or a dialog. A failure offers a reconnect that runs
	 * the full freeWifiLoginOrAccountLogin checks again, not just the login call.
	 */
	private void handleLoginResult(boolean loginResult)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

		if (loginResult)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Login succeeded, but only the airport SSID leads to the success screen. Any other
			// network, or none reported, gets a warning about possible data charges.
			if (null != wifiInfo.getSSID() && wifiInfo.getSSID().replaceAll("^\"(.*)\"$", "$1").equals(SPECIAL_SSID))
			{
				Intent wifiSuccess = new Intent(context,
						Airport_Wifi_Success.class);
				startActivity(wifiSuccess);
				finish();
			}
			else
			{
				dialogBuilder
						.setTitle("连接成功")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(
								"您已成功连接网络，但未使用机场指定免费网络"
										+ SPECIAL_SSID + "，有可能会产生网络流量费用")
						.setPositiveButton("设置网络", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Intent intent = new Intent(
										android.provider.Settings.ACTION_WIFI_SETTINGS);
								startActivity(intent);
							}
						}).show();
			}

		}
		else
		{
			dialogBuilder
					.setTitle("无线上网登录")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("上网连接错误")
					.setPositiveButton("重新连接", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							freeWifiLoginOrAccountLogin();
						}
					}).show();
		}
	}

	/**
	 * Only RESULT_OK from the coverage picker is handled. The chosen code is upper-cased and used
	 * only to refill the pager; SPECIAL_SSID stays as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_CODE_AREA_SELECT:

				ThreeNodeEntity entity = (ThreeNodeEntity) data
						.getSerializableExtra("bundle_key_data_object");
				changeCoverArea(entity.getCode().toUpperCase());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the pager with the areas of the first coverage entry for the code. An unknown code
	 * returns early and leaves the pager showing the previous airport.
	 */
	private void changeCoverArea(String airportCode)
	{
		DataBase_WifiCoverArea db = new DataBase_WifiCoverArea(context);
		ArrayList<WifiCoverAreaEntity> airportInfo = db
				.getAirportInfo(airportCode);
		db.close();
		if (airportInfo == null || airportInfo.size() == 0)
		{
			return;
		}
		WifiCoverAreaEntity coverEntity = airportInfo.get(0);
		ArrayList<WifiCoverAreaEntity.WifiAreaEntity> areaInfos = coverEntity.getAreas();
		if (swipeView != null)
		{
			ViewPage_Adapter adapter = new ViewPage_Adapter(context,
					areaInfos, swipeView);
			swipeView.setAdapter(adapter);
			swipeView.setOnPageChangeListener(pageControl);

			// With no pages the page indicator is hidden. Otherwise it gets the page count, starts
			// on page 0 and gets its active and inactive dot drawables.
			if (adapter.getCount() < 1)
			{
				pageControl.setVisibility(View.GONE);
			}
			else
			{
				pageControl.setVisibility(View.VISIBLE);
				
				pageControl.setPageCount(adapter.getCount());
				if (areaInfos.size() > 0)
				{
					pageControl.setCurrentPage(0);
				}
				pageControl.setActiveDrawable(getResources().getDrawable(
						R.drawable.page_circle_active_drawable));
				pageControl.setInactiveDrawable(getResources().getDrawable(
						R.drawable.page_circle_inactive_drawable));

			}

		}

	}

	/**
	 * Both broadcasts end in updateByWifiState, which runs getSSID when Wi-Fi is enabled, so
	 * joining or leaving a network refreshes the SSID display too.
	 */
	public class WIFIReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
				// A state broadcast without the extra is treated as DISABLING.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLING);
				updateByWifiState(wifiState);
			}
			else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{

				NetworkInfo networkInfo = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Connectivity broadcasts don't carry the Wi-Fi state, so it is read again from
				// WifiManager.
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				updateByWifiState(wifiManager.getWifiState());

			}
		}

	}

}
