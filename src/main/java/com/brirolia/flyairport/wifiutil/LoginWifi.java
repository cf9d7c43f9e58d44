/*
 * Gets the phone onto an open airport Wi-Fi network and then logs it in through the web portal
 * that the network redirects to. One shared instance is built by getLoginWifi from a list of
 * coverage-area entities. It holds a map of portal settings per airport, the WifiManager, and the
 * integer step mState. Outside event code calls startScan, onScanCompleted, onConnected and the
 * other on* methods, and each one moves mState forward. After connecting, a probe URL is fetched,
 * and every redirect or page body lands in ConcreteCheckRedirectWebPage, which picks either a SOAP
 * login or a chain of further page fetches based on mState and the portal type. Every login path
 * ends in terminate, which stores a final code and runs the callback set by addCallback; static
 * helpers separately probe reachability, read online time and user counts, and log out.
 */
package com.brirolia.flyairport.wifiutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.brirolia.flyairport.entity.SetEntityValue_By_Reflect;
import com.brirolia.flyairport.entity.WifiCoverAreaEntity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context, WifiManager, receivers, the chosen portal api, the probe URL and the log are all
 * static, so every caller of getLoginWifi shares them with the single mLoginWifi instance.
 */
public class LoginWifi {

	/**
	 * Result listener for logoutWifi; only the boolean overload is called in this class.
	 */
	public interface OnOperationEndInterface {
		void onOperationEnd(boolean success);
		void onOperationEnd(String jsontData);
	}

	private static final String LOGIC_VERSION = "D";
	protected static final String TAG = LoginWifi.class.getSimpleName();
	/**
	 * The host part comes from a JVM system property when it is set, otherwise from the built-in
	 * default. It is read once, when the class loads.
	 */
	public static final String BEIJING_WEBSERVICE_URL = System.getProperty("flyairport.wifi.beijing_host", "http://203.0.113.10:8080") + "/airport/services/Login?wsdl";
	public static final String BEIJING_WEBSERVICE_T3_URL = System.getProperty("flyairport.wifi.beijing_t3_host", "http://203.0.113.11:8080") + "/airport/services/Login?wsdl";
	/**
	 * Holds only a service path with no host, unlike the Beijing constants above.
	 */
	public static final String CHONGQING_WEBSERVICE_URL = "/airport/services/CQLogin?wsdl";

	/**
	 * Keys into a SharedPreferences file; buildResultString reads the account name and password
	 * stored under two of them.
	 */
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_FETCH_TIME = "wifi_account_fetch_time";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME = "wifi_account_name_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD = "wifi_account_password_for_other_device";
	public static final String WIFI_ACCOUNT_FOR_OTHER_DEVICE_INFO = "wifi_account_for_other_device_info";
	/**
	 * 24*3600 = 86400 seconds, one day.
	 */
	private static final int WIFI_ACCOUNT_FOR_OTHER_DEVICE_VALID_SECONDS = 24*3600;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Step and outcome codes for mState. The numbers do not follow the order of the flow, so
	 * compare them by name, never by size; outcome codes are the values terminate stores for the
	 * callback to read through getState.
	 */
	public static final int INITIAL_STATE = 0;
	public static final int SCAN_STARTED = 5;
	public static final int SCAN_COMPLETED = 10;
	public static final int WIFI_DISCONNECTED = 15;
	public static final int DISCONNECTION_REQUEST_ISSUED = 22;
	public static final int WIFI_ENABLED = 28;

	public static final int CONNECTION_REQUEST_ISSUED = 25;
	public static final int CHECKING_WEB_PAGE = 30;
	public static final int LOGIN_WEBPAGE_FOR_CHENGDU_SENT = 40;
	public static final int LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_FATAP = 41;
	public static final int LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_OLD_MODE = 45;
	public static final int LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2 = 50;
	public static final int LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3 = 60;
	public static final int LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_4 = 61;

	public static final int ENABLE_WIFI_REQUEST_ISSUED = 27;

	public static final int BEIJING_AUTH_SUCCESS = 65; // 北京认证成功
	public static final int BEIJING_AUTH_FAILED = 66;
	
	public static final int CHONGQING_DETECTED = 62;
	public static final int CHONGQING_AUTH_SUCCESS = 63;
	public static final int CHONGQING_AUTH_FAILED = 64;
	
	public static final int GUANGZHOU_V2_DETECTED = 67;
	public static final int GUANGZHOU_V2_AUTH_SUCCESS = 68;
	public static final int GUANGZHOU_V2_AUTH_FAILED = 69;

	public static final int GUANGZHOU_AUTH_SUCCESS = 85; // 广州认证成功
	public static final int GUANGZHOU_AUTH_FAILED = 90;

	public static final int GUANGZHOU_DID_2_NOT_MATCHING = 80;
	public static final int INVALID_STATE_C = 100;
	public static final int GUANGZHOU_DID_1_NOT_MATCHING = 105;

	public static final int CHENGDU_AUTH_SUCCESS = 110; // 成都认证成功
	public static final int CHENGDU_AUTH_FAILED = 115;
	public static final int ENTITY_PARSE_ERROR = 120;
	public static final int BEIJING_NOT_MATCHING = 70;
	public static final int BEIJING_T3_DETECTED = 130;
	public static final int LOGIN_GET_302_INFO_ERROR = 200;

	/**
	 * Port used for every request in the old Guangzhou login chain; it can be overridden by a
	 * system property.
	 */
	private static final String SIP_PORT = System.getProperty("flyairport.wifi.sip_port", "9997");
	/**
	 * Group 1 captures the quoted path assigned to img.src in the last old-mode Guangzhou page; it
	 * is appended directly after host:port.
	 */
	private static final String GUANGZHOU_ALLOWUSER = "img.src = \"(.*?)\";";

	public static final int INVALID_STATE_A = 95;
	public static final int NETWORK_ERROR = 75;
	public static final int NETWORK_UNREACHABLE = 77;

	public static final int LOGOUT_TYPE_BEIJING = 0;
	public static final int LOGOUT_TYPE_NON_BEIJING = 1;

	/**
	 * Current step. Every handler compares it first, so an event that arrives in an unexpected
	 * step falls through without effect.
	 */
	protected int mState;

	/**
	 * Replaced on every getLoginWifi call, so toasts, receivers and SOAP handlers use the context
	 * of the most recent caller.
	 */
	protected static Context mContext;

	private static WifiManager mWifiManager;

	private static final String SSID_TO_CONNECT = "AIRPORT-WIFI-Free";

	private static BroadcastReceiver connectionStateReceiver = null;

	private static BroadcastReceiver wifiStateRecevier = null;

	private static IntentFilter connectionIntentFilter = null;
	private static IntentFilter wifiStateIntentFilter = null;

	protected static LoginWifi mLoginWifi = null;

	/**
	 * Must be set through addCallback before any path reaches terminate, which calls run on it
	 * without a null check.
	 */
	private Runnable mCallback;

	protected String mUsername;

	protected String mPassword;

	/**
	 * Holds the last SOAP result code, or the last old-mode Guangzhou page body.
	 */
	protected String mDebugStr = "";

	/**
	 * Grows by one timestamped line per logRecord call until getClearLogStr(true) empties it.
	 */
	private static String mLogStr;

	public String getDebugString() {
		return mDebugStr;
	}

	/**
	 * Returns the log gathered so far; with clear true, the next call sees only lines added
	 * afterwards.
	 */
	public String getClearLogStr(boolean clear) {

		String logstr = mLogStr;

		if (clear) {
			mLogStr = "";
		}

		return logstr;
	}

	public static String getLogStr() {
		return mLogStr;
	}

	/**
	 * Only the first call that passes non-null entities builds the instance, the WifiManager and
	 * both receivers; later calls ignore entities and only swap the context. With no instance yet
	 * and null entities, it returns null and leaves mContext untouched.
	 */
	public static LoginWifi getLoginWifi(Context context,
			ArrayList<WifiCoverAreaEntity> entities) {

		if (mLoginWifi == null) {

			if(entities==null){
				return null;
			}
			
			mLoginWifi = new LoginWifi(context, entities);
			// Must come after the constructor, which sets the mContext that loadWifiManager reads.
			loadWifiManager();

			connectionIntentFilter = new IntentFilter();
			connectionIntentFilter
					.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
			connectionIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			connectionIntentFilter
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			// Registered by startScan for supplicant, scan-result and connectivity broadcasts; its
			// onReceive body is empty.
			connectionStateReceiver = new BroadcastReceiver() {
				@Override
				public final void onReceive(Context context, Intent intent) {
				}
			};

			wifiStateIntentFilter = new IntentFilter();
			wifiStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

			wifiStateRecevier = new BroadcastReceiver() {

				@Override
				public final void onReceive(Context context, Intent intent) {
					// A missing extra defaults to WIFI_STATE_UNKNOWN and falls into default. Only
					// the ENABLED state moves the flow on.
					int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					switch (wifi_state) {
					case WifiManager.WIFI_STATE_ENABLED:
						mLoginWifi.onWifiEnabled();
						break;

					default:
						break;
					}
				}
			};

		}

		mContext = context;
		return mLoginWifi;
	}

	/**
	 * Resets the shared log and builds apmap from the entities.
	 */
	private LoginWifi(Context context, ArrayList<WifiCoverAreaEntity> entities) {
		mContext = context;
		mLogStr = "";
		listParser(entities);
	}
	

	private LoginWifi(){}

	private static void loadWifiManager() {
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * addNetwork adds the configuration and returns its id; enableNetwork with true also asks the
	 * system to disable the other configured networks. The step changes only when the request is
	 * accepted.
	 */
	public boolean connect(WifiConfiguration wifiConfig) {
		int netId = mWifiManager.addNetwork(wifiConfig);
		boolean rtn = mWifiManager.enableNetwork(netId, true);

		if (rtn) {
			mState = CONNECTION_REQUEST_ISSUED;
		}

		return rtn;
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public boolean startEnableWifi() {
		// Set before setWifiEnabled, so the enabled broadcast is recognised by onWifiEnabled even
		// if it arrives quickly.
		mState = ENABLE_WIFI_REQUEST_ISSUED;

		boolean rtn = mWifiManager.setWifiEnabled(true);

		Toast.makeText(mContext, "setWifiEnabled", Toast.LENGTH_SHORT).show();

		return rtn;
	}

	/**
	 * With Wi-Fi on, registers the connection receiver and requests a scan, ending in
	 * SCAN_STARTED, or INITIAL_STATE if all tries fail. With Wi-Fi off, it asks to enable Wi-Fi
	 * and registers the state receiver; that receiver's ENABLED event calls onWifiEnabled, which
	 * calls this method again. A true result means a request was accepted, not that a scan
	 * finished.
	 */
	public boolean startScan() {

		boolean rtn = false;

		boolean enabled = mLoginWifi.isWifiEnabled();

		if (enabled) {
			mContext.registerReceiver(connectionStateReceiver,
					connectionIntentFilter);

			int loopCount = 0;

			// try the scan up to five times
			while ((rtn == false) && (++loopCount <= 5)) {
				rtn = mWifiManager.startScan();

				Toast.makeText(mContext, "startScan SSID => " + rtn,
						Toast.LENGTH_SHORT).show();
			}

			if (!rtn) {
				mState = INITIAL_STATE;

			} else {

				mState = SCAN_STARTED;
				
			}
		} else {

			rtn = startEnableWifi();

			mContext.registerReceiver(wifiStateRecevier, wifiStateIntentFilter);
		}

		return rtn;
	}

	/**
	 * Acts only in SCAN_STARTED. It moves to SCAN_COMPLETED even when nothing matches, so a
	 * repeated scan-result event cannot connect twice. It takes the first result whose SSID equals
	 * SSID_TO_CONNECT, ignoring case, and returns connect's result, or false.
	 */
	public boolean onScanCompleted() {
		boolean rtn = false;
		if (mState == SCAN_STARTED) {
			mState = SCAN_COMPLETED;

			List<ScanResult> scanResults = mWifiManager.getScanResults();
			boolean foundConfigure = false;

			ScanResult airportNetwork = null;

			for (ScanResult conf : scanResults) {
				if (conf.SSID.equalsIgnoreCase(SSID_TO_CONNECT)) {
					foundConfigure = true;
					airportNetwork = conf;
					break;

				}
			}

			if (foundConfigure) {
				WifiConfiguration wifiConfiguration = new WifiConfiguration();

				// WifiConfiguration.SSID needs double quotes around a plain-text name; setting the
				// BSSID ties the entry to the access point seen in the scan.
				wifiConfiguration.SSID = "\"" + airportNetwork.SSID + "\"";
				wifiConfiguration.BSSID = airportNetwork.BSSID;
				wifiConfiguration.priority = 1;
				// KeyMgmt.NONE with open authentication describes a network that has no password.
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfiguration.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfiguration.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfiguration.allowedKeyManagement
						.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfiguration.status = WifiConfiguration.Status.ENABLED;

				Toast.makeText(mContext, "SSID found after scanning",Toast.LENGTH_SHORT).show();
				rtn = connect(wifiConfiguration);
			} else {
				Toast.makeText(mContext, "No SSID found after scanning",
						Toast.LENGTH_SHORT).show();
			}
		}

		return rtn;
	}

	public boolean disconnectWifi() {
		// On success the step becomes DISCONNECTION_REQUEST_ISSUED, which onDisconnected and
		// onConnectivityChanged wait for.
		boolean rtn = mWifiManager.disconnect();

		if (rtn) {
			mState = DISCONNECTION_REQUEST_ISSUED;
			Log.d(TAG, "WifiManager.disconnect return true");
			
		} else {
			Log.d(TAG, "WifiManager.disconnect return false => failed");
		}

		return rtn;
	}

	protected String getIpAddr() {
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
				(ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff));

		return ip;
	}

	/**
	 * JSON field names, reused as keys of the map that getAirportUserNum returns.
	 */
	public static final String ONLINENUMBER="onlineNumber";
	public static final String TODAYNUMBER="todayNumber";
	public static final String ONLINETIME_URL = System.getProperty("flyairport.wifi.portal_host", "http://portal.example") + "/json/services/getOnlineTime.json";
	public static final String TEST_ONLINETIME_URL = System.getProperty("flyairport.wifi.test_portal_host", "http://test.portal.example") + "/json/services/getOnlineTime.json";
	
	/**
	 * 根据portIp向网关发送请求数据，获取在线人数和今日访问数
	 */
	public HashMap<String, Integer> getAirportUserNum(String portIp){
		
		// A null gateway address gives null. Otherwise a map always comes back, and it is empty or
		// partly filled when the request or the JSON fails, because exceptions are only printed.
		if (portIp==null) {
			return null;
		}
		
		HashMap<String, Integer> map=new HashMap<String, Integer>();
		HttpResponse response=null;
		HttpPost httppost;
		// The gateway address is placed between a fixed scheme and port 8080, with type=1 as the
		// query.
		String portalIp="http://"+portIp+":8080/airport/onlinestate.do?type=1";
		
		InputStream is = null;
		try {
			httppost = new HttpPost(portalIp);
			
			HttpClient httpclient = CustomerHttpClient.getHttpClient(4000);
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			String resultJsonString = EntityUtils.toString(entity);
			if (entity != null) {
				is = entity.getContent();
			}
			JSONObject obj=new JSONObject(resultJsonString);
			
			// getInt throws when a field is missing or not numeric. If only todayNumber is
			// missing, the returned map holds just onlineNumber.
			map.put(ONLINENUMBER, obj.getInt(ONLINENUMBER));
			map.put(TODAYNUMBER, obj.getInt(TODAYNUMBER));
			
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return map;
		
	}
	
	/**
	 * Settings of one portal, copied from one WifiCoverAreaEntity; testUrl is the only field that
	 * can change after construction.
	 */
	class AirPortInfo {

		public AirPortInfo(String airport, String ip, String type, String url,
		    String ssid, String testUrl) {
			this.airport = airport;
			this.portalIP = ip;
			this.portalType = type;
			this.loginURL = url;
			this.ssid = ssid;
			this.testUrl = testUrl;

		}

		public String getAirPort() {
			return this.airport;
		}

		public String getPortalIP() {
			return this.portalIP;
		}

		public String getPortalType() {
			return this.portalType;
		}

		public String getLoginURL() {
			return this.loginURL;
		}

		public String getSSID() {
			return this.ssid;
		}

		public String getTestURL() {
			return this.testUrl;
		}

		public void setTestURL(String testURL) {
			testUrl = testURL;
		}

		private String airport;
		private String portalIP;
		/**
		 * onRedirectURL branches on PortalTypeBeijingV2, PortalTypeGuangzhouV3,
		 * PortalTypeGuangzhouV2 and PortalTypeGuangzhouV1, ignoring case; any other value ends
		 * with LOGIN_GET_302_INFO_ERROR.
		 */
		private String portalType; // PortalTypeBeijingV2\PortalTypeGuangzhouV2\PortalTypeGuangzhouV1
		private String loginURL;
		private String ssid;
		private String testUrl;
	}

	/**
	 * Keyed by the airport name exactly as the entity gives it; if a name repeats, the last entity
	 * wins.
	 */
	protected Map<String, AirPortInfo> apmap;

	protected static void logRecord(String record) {
		mLogStr += sdf.format(new Date()) + " " + record + "\n";
	}

	/**
	 * Portal chosen during the last login attempt; it stays null until a page or redirect matches,
	 * and getAirportInfo, getAirportIP and logoutWifi read it.
	 */
	protected static AirPortInfo api = null;

	/**
	 * Each instance fetches one URL once start is called; the second constructor also takes a form
	 * entity, which the old-mode Guangzhou login uses for username and password. Results come back
	 * through the four overrides below, which share mState with the outer object and advance it.
	 */
	public class ConcreteCheckRedirectWebPage extends CheckRedirectWebPage {

		public ConcreteCheckRedirectWebPage(String url) {
			super(url);
		}

		public ConcreteCheckRedirectWebPage(String url, HttpEntity entity) {
			super(url, entity);
		}

		@Override
		public void onCheckResult(String body) {			
			// In CHECKING_WEB_PAGE a page body rather than a redirect came back from the probe. A
			// body containing the Beijing marker starts a SOAP login at the fixed Beijing URL; any
			// other body ends with BEIJING_NOT_MATCHING.
			if (mState == CHECKING_WEB_PAGE) {
				if (body.indexOf("index.do?aiport=beijing") != -1) {

					// Beijing wifi
					logRecord("onCheckResult mState == CHECKING_WEB_PAGE...");
					api = apmap.get("beijing");

					// Success reads KEY_RESULT from parse_Result, and the code "200" means
					// success. Each network-level failure is routed to internalOnNetworkError or
					// internalOnNetworkUnreachable, so every outcome ends in terminate.
					SoapDataHandler_FreeWifiLogin freeWifiLogin  = new SoapDataHandler_FreeWifiLogin(mContext,BEIJING_WEBSERVICE_URL)
					{
						@Override
						protected void onSoapDataSuccess() {
							String result = (String) parse_Result.get(POCommon.KEY_RESULT);
							mDebugStr = result;
							if ((result).equalsIgnoreCase("200")) {
								logRecord("Beijing auth success ...");
								terminate(BEIJING_AUTH_SUCCESS);
							}else{
								logRecord(" Beijing auth failed...");
								terminate(BEIJING_AUTH_FAILED);
							}
						}

						@Override
						protected void onNetworkUnknow() {
							internalOnNetworkError("onNetworkUnknow");
						}

						@Override
						protected void onNetworkTimeout() {
							internalOnNetworkError("onNetworkTimeout");
						}

						@Override
						protected void onNetworkUnreachable() {
							internalOnNetworkUnreachable();
						}

						@Override
						protected void onNetworkXmlParserError() {
							internalOnNetworkError("onNetworkXmlParserError");
						}

						@Override
						protected void onUnknownError() {
							internalOnNetworkError("onUnknownError");
						}

					};
					
					// Key, IP, password and the suffixed username must all be set before process
					// is called.
					freeWifiLogin.setmAuthKey("YOUR_AUTH_KEY");
					String ipAddress=getIpAddr();
					freeWifiLogin.setmIpAddress(ipAddress);
					freeWifiLogin.setmPassword(mPassword);
					freeWifiLogin.setmUsername(mUsername);
					freeWifiLogin.process(true);
					
					logRecord("Receive 200 OK responese, and matches beijing ...");
				} else {
					logRecord(" Receive 200 OK responese, Not matches beijing ...");
					terminate(BEIJING_NOT_MATCHING);
				}

			} else if (mState == LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2) {
				// Step 2 of old-mode Guangzhou: the page carries a script redirect. For a body
				// containing window.location.href='/login?a=1'; group 1 is a=1, which gets
				// requested as /login?a=1 on the host saved in Guangzhou_SrcIP_Holder at SIP_PORT.
				Pattern p = Pattern.compile(".*window.location.href='/login\\?(.*?)';.*");
				Matcher m = p.matcher(body);

				boolean found = m.find();
				if (found) {
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
					    "http://" + Guangzhou_SrcIP_Holder + ":" + SIP_PORT + "/login?"
					        + m.group(1));
					checkRedirectWebPage.start();

					logRecord(" In GuangZhou old mode , Receive 200 OK responese, Pattern matches ...");
					mState = LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3;
				} else {
					logRecord(" In GuangZhou old mode , Receive 200 OK responese, Pattern does not match ...");
					terminate(GUANGZHOU_DID_2_NOT_MATCHING);
				}
			} else if (mState == LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_3) {
				// Keeps the page body for getDebugString.
				mDebugStr = body;

				Pattern p = Pattern.compile(GUANGZHOU_ALLOWUSER);
				Matcher m = p.matcher(body);

				boolean found = m.find();

				// Finding the img.src path counts as success at this step; fetching that path
				// moves to step 4, and any body that comes back there ends the flow with
				// GUANGZHOU_AUTH_SUCCESS.
				if (found) {

					logRecord(" In GuangZhou old mode , Receive last 200 OK responese, Pattern matches, Authentication successed ...");
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
					    "http://" + Guangzhou_SrcIP_Holder + ":" + SIP_PORT
					        + m.group(1));
					checkRedirectWebPage.start();
					mState = LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_4;
				}else{
					logRecord(" In GuangZhou old mode , Receive last 200 OK responese, Pattern does not match,  Authentication failed ...");
					terminate(GUANGZHOU_AUTH_FAILED);
				}

			} else if (mState == LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_4) {
				// The body is not examined at step 4.
				logRecord("M4");
				terminate(GUANGZHOU_AUTH_SUCCESS);
			}
		}

		@Override
		public void onRedirectURL(String url) {

			logRecord("RedirectURL:" + url);

			if (mState == LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_FATAP) {

				logRecord(" In Fat AP mode, the second 302 respones ...");
				
				Pattern p = Pattern
				    .compile("http://\\d+.\\d+.\\d+.\\d+:8080/airport/universalPortalEntrance.do\\?res=(\\w+?)&uamip=(\\d+\\.\\d+\\.\\d+\\.\\d+).*uamport=(\\d+).+&userurl=(.*)");
				Matcher m = p.matcher(url);

				if (m.find()) {
					// Any res value other than notyet ends the attempt with INVALID_STATE_A.
					if (m.group(1).equalsIgnoreCase("notyet")) {
						String new_url = "http://" + m.group(2) + ":"
						    + m.group(3) + "/login?userurl=" + m.group(4)
						    + "&username=" + mUsername + "&temp_password=" + mPassword + "&button=Login";

						ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
						    new_url);
						checkRedirectWebPage.start();
						mState = LOGIN_WEBPAGE_FOR_CHENGDU_SENT;
						logRecord("9");
					} else {
						logRecord("A");
						terminate(INVALID_STATE_A);
					}
				}

				return;
			} else if (mState == CHECKING_WEB_PAGE) {

				// The probe was redirected. Only URLs that name the airport index page or the
				// portal host's /portal path are accepted.
				if ((url.indexOf("/airport/index.do") == -1)&&(url.indexOf("http://portal.example/portal")==-1)) {
					logRecord(" Not find /airport/index.do  OR portal.example/portal, terminate ...");
					terminate(LOGIN_GET_302_INFO_ERROR);
					return;
				}

				// Group 1 is the gateway address, group 2 a query key and group 3 its value, which
				// is read as the airport name; for example, index.do?airport=guangzhou gives
				// guangzhou. If the index pattern fails, the portal-host pattern supplies the same
				// three groups.
				Matcher m = Pattern
				    .compile(
				        "http://(\\d+.\\d+.\\d+.\\d+):\\d*/airport/index.do\\??(\\w*)=?(\\w*).*")
				    .matcher(url);

				boolean ret = m.find();

				if(!ret){
					m=Pattern
							.compile("http://(portal.example)/portal\\??(\\w*)=?(\\w*)").matcher(url);

					ret = m.find();

					if(!ret){
						logRecord("Not match the first 302 info:/airport/index.do OR portal.example/portal ...");
						terminate(LOGIN_GET_302_INFO_ERROR);
						return;
					}
				}

				// When the URL has no query, group 3 is empty and the airport defaults to beijing.
				String pAirport = m.group(3);

				if (pAirport.length() == 0) {
					pAirport = "beijing";
				}

				if (apmap.containsKey(pAirport)) {

					api = apmap.get(pAirport);

					String pType = api.getPortalType();

					// Replaces the static probe URL, so the next onConnected probes this portal's
					// test URL.
					testURL = api.getTestURL();

					logRecord(pType);

					String wsUrl = api.getLoginURL();

					// Both types share the SOAP login at the portal's login URL. The step
					// GUANGZHOU_V2_DETECTED marks that a reply is awaited.
					if (pType.equalsIgnoreCase("PortalTypeBeijingV2")||pType.equalsIgnoreCase("PortalTypeGuangzhouV3")) {
						mState = GUANGZHOU_V2_DETECTED;

						SoapDataHandler_FreeWifiLogin freeWifiLogin  = new SoapDataHandler_FreeWifiLogin(mContext, wsUrl)
						{

							@Override
							protected void onSoapDataSuccess() {
								Log.d(TAG,"上网登录返回"+parse_Result.get(POCommon.KEY_RESULT));

								String result=parse_Result.get(POCommon.KEY_RESULT).toString();

								logRecord("auth return code:" + result);

								if (result.equalsIgnoreCase("200")) {

									// The result is applied only while the step is still
									// GUANGZHOU_V2_DETECTED, so a reply that arrives after another
									// outcome has already been stored does nothing.
									if (mState == GUANGZHOU_V2_DETECTED) {
										logRecord("GuangZhou V3 auth success ...");

										terminate(GUANGZHOU_V2_AUTH_SUCCESS);
									}
								}else{

									if (mState == GUANGZHOU_V2_DETECTED) {
										logRecord("GuangZhou V3 auth failed ...");

										terminate(GUANGZHOU_V2_AUTH_FAILED);
									}
								}
							}

							@Override
							protected void onNetworkUnknow() {
								internalOnNetworkError("onNetworkUnknow");
							}

							@Override
							protected void onNetworkTimeout() {
								internalOnNetworkError("onNetworkTimeout");
							}

							@Override
							protected void onNetworkUnreachable() {
								internalOnNetworkUnreachable();
							}

							@Override
							protected void onNetworkXmlParserError() {
								internalOnNetworkError("onNetworkXmlParserError");
							}

							@Override
							protected void onUnknownError() {
								internalOnNetworkError("onUnknownError");
							}

						};

						freeWifiLogin.setmAuthKey("YOUR_AUTH_KEY");
						String ipAddress=getIpAddr();
						freeWifiLogin.setmIpAddress(ipAddress);
						freeWifiLogin.setmPassword(mPassword);
						freeWifiLogin.setmUsername(mUsername);
						freeWifiLogin.process(true);

						logRecord(" In GuangZhou V3  Mode, send auth info ...");
					}else if (pType.equalsIgnoreCase("PortalTypeGuangzhouV2")) {
						logRecord(" In GuangZhou old Mode, resend url ...");
						// Old Guangzhou mode: after fetching the portal's login URL, it waits in
						// this step for the aclogin redirect.
						mState = LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_OLD_MODE;
						ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
						    wsUrl);
						checkRedirectWebPage.start();
					} else if (pType.equalsIgnoreCase("PortalTypeGuangzhouV1")) {
						logRecord(" In Fat ap Mode, resend url ...");
						// Fat-AP mode: after fetching the portal's login URL, it waits for the
						// universalPortalEntrance redirect handled at the top of this method.
						mState = LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_FATAP;
						ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
						    wsUrl);
						checkRedirectWebPage.start();
					}else{
						logRecord(" Not any Mode, terminate ...");
						terminate(LOGIN_GET_302_INFO_ERROR);

					}
				}else{

					logRecord("Can not find the airport info in json list ...");
					terminate(LOGIN_GET_302_INFO_ERROR);
				}
			} else if (mState == LOGIN_WEBPAGE_FOR_CHENGDU_SENT_AFTER_FIRST_302_OLD_MODE) {
				logRecord(" In GuangZhou old mode after resend ...");
				Pattern p = Pattern
				    .compile("http://(\\d+.\\d+.\\d+.\\d+(?::8080)?)/airport/aclogin.do\\?sip=(.*?)&.*");
				Matcher m = p.matcher(url);

				boolean found = m.find();
				if (found) {
					logRecord(" In GuangZhou old mode, the pattern matches ...");
					ArrayList<NameValuePair> conValues = new ArrayList<NameValuePair>();
					conValues.add(new BasicNameValuePair("username", mUsername));
					conValues.add(new BasicNameValuePair("password", mPassword));
					HttpEntity entity;
					try {
						entity = new UrlEncodedFormEntity(conValues);
					} catch (UnsupportedEncodingException e) {
						// The single-argument UrlEncodedFormEntity constructor uses a charset
						// every Java platform must support, so this branch is treated as
						// impossible.
						throw new AssertionError(e);
					}
					logRecord("X7");
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
					    "http://" + m.group(2) + ":" + SIP_PORT + "/login", entity);
					logRecord("X8");
					checkRedirectWebPage.start();

					Guangzhou_SrcIP_Holder = m.group(2);
					mState = LOGIN_WEBPAGE_FOR_GUANGZHOU_SENT_2;
					logRecord("X9");
				} else {
					logRecord(" In GuangZhou old mode, the pattern does not match ...");
					// A redirect that does not match is followed as it is, with the step
					// unchanged, until an aclogin URL appears.
					ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
					    url);
					logRecord("XB");
					checkRedirectWebPage.start();
					logRecord("XC");
				}
				return;
			} else if (mState == LOGIN_WEBPAGE_FOR_CHENGDU_SENT) {
				logRecord(" In Fat AP mode , the last 302 respones ...");
				// Final fat-AP redirect: res=success or res=failed decides the outcome. Any other
				// value, or a URL that does not match, returns and waits for the next event.
				Pattern p = Pattern
				    .compile("http://\\d+.\\d+.\\d+.\\d+:8080/airport/universalPortalEntrance.do\\?res=(\\w+?)&.*");
				Matcher m = p.matcher(url);
				String res = m.find() ? m.group(1) : "";
				if (res.equalsIgnoreCase("success")) {
					logRecord("F");
					terminate(CHENGDU_AUTH_SUCCESS);
				} else if (res.equalsIgnoreCase("failed")) {
					logRecord("M1");
					terminate(CHENGDU_AUTH_FAILED);
				} else {
					return;
				}
			}

		}

		@Override
		public void onConnectionError() {
			logRecord("onConnectionError");
			terminate(NETWORK_ERROR);
		}

		@Override
		public void onParseError() {
			logRecord("onParseError");
			terminate(ENTITY_PARSE_ERROR);
		}
	}

	/**
	 * The suffix is appended here, so callers pass the bare account name; setting the name twice
	 * from the stored value would add it twice.
	 */
	public void setmUsername(String mUsername) {
		this.mUsername = mUsername+"@jf";
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public int getState() {
		return mState;
	}

	public String getSSID() {
		// Android reports the SSID in double quotes when it is plain text, unlike SSID_TO_CONNECT.
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	/**
	 * Starts the portal probe of testURL and moves to CHECKING_WEB_PAGE, where onCheckResult or
	 * onRedirectURL picks the login path.
	 */
	public void onConnected() {
		mState = CONNECTION_REQUEST_ISSUED;
		if (mState == CONNECTION_REQUEST_ISSUED) {
			Log.e(TAG,"onConnected");
			ConcreteCheckRedirectWebPage checkRedirectWebPage = new ConcreteCheckRedirectWebPage(
			    testURL);
			checkRedirectWebPage.start();
			mState = CHECKING_WEB_PAGE;

			// loop counts these calls over the life of the process and only labels the log line.
			logRecord("onConnecting..." + loop++);
		}

	}

	public void onDisconnected() {
		// Reacts only to a disconnect that disconnectWifi requested.
		if (mState == DISCONNECTION_REQUEST_ISSUED) {
			Toast.makeText(mContext, "onDisconnected", Toast.LENGTH_SHORT)
			    .show();
			mState = WIFI_DISCONNECTED;
		}
	}

	public void onConnectivityChanged() {
		
		if (mState == DISCONNECTION_REQUEST_ISSUED) {
			mState = WIFI_DISCONNECTED;
			Toast.makeText(mContext, "WifiDisconnected onConnectivityChanged",
			    Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onWifiEnabled() {
		// Unregisters the state receiver so it stays registered only for one enable request, then
		// rescans, this time through the enabled branch of startScan.
		if (mState == ENABLE_WIFI_REQUEST_ISSUED) {
			mState = WIFI_ENABLED;
			mContext.unregisterReceiver(wifiStateRecevier);
			Toast.makeText(mContext, "Wifi Enabled", Toast.LENGTH_SHORT).show();

			startScan();
		}
	}

	public void addCallback(Runnable cb) {
		// There is a single slot; a later call replaces the earlier callback.
		mCallback = cb;
	}

	static int loop = 0;

	/**
	 * Initial probe URL, taken from a system property when set; onRedirectURL overwrites it with
	 * the matched portal's test URL.
	 */
	protected static String testURL = System.getProperty("flyairport.wifi.probe_url", "http://www.baidu.com");

	/**
	 * sip host from the aclogin redirect; steps 2 and 3 of old-mode Guangzhou build their URLs
	 * from it.
	 */
	protected String Guangzhou_SrcIP_Holder;

	protected void internalOnNetworkError(String str) {
		logRecord("M6" + str);
		terminate(NETWORK_ERROR);
	}

	protected void internalOnNetworkUnreachable() {
		logRecord("NetworkUnreachable");
		terminate(NETWORK_UNREACHABLE);
	}

	/**
	 * The code is stored before the callback runs, so the callback can read it through getState.
	 */
	protected void terminate(int state) {
		mState = state;

		mCallback.run();
	}

	/**
	 * Returns true only when the probe response status is 200; any exception leaves it false.
	 */
	public static boolean isWifiFreeConnected(){
		
		HttpGet localHttpGet =  new HttpGet(testURL);
		boolean succ = false;
		InputStream is = null;
		HttpResponse localHttpResponse;
		
		HttpClient hc = CustomerHttpClient.getHttpClient(10 * 1000);
		
		try {
			localHttpResponse = hc.execute(localHttpGet);
			HttpEntity entity = localHttpResponse.getEntity();
			if (entity != null) {
				is = entity.getContent();
				
			}
			
			StatusLine statusLine = localHttpResponse.getStatusLine();

			int code = statusLine.getStatusCode();
			
			
			if (code == HttpStatus.SC_OK) {
				succ = true;
				
			}
			
		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					
					e.printStackTrace();
				}
			}
		}
		
		return succ;
	}
	
	/**
	 * Reads the whole body into bytes and, on status 200, fills an OnLineTimeUtil from the JSON by
	 * reflection. It returns null when there is no entity, the status is not 200, or reading
	 * fails.
	 */
	public static  OnLineTimeUtil getOnLineTime(){
		
		
		HttpGet localHttpGet =  new HttpGet(ONLINETIME_URL);
		HttpResponse localHttpResponse;
		HttpEntity resEntity = null;
		InputStream is = null;
		BufferedOutputStream out = null;
		OnLineTimeUtil entity=null;
		
		HttpClient hc = CustomerHttpClient.getHttpClient(10 * 1000);

		try {
			localHttpResponse = hc.execute(localHttpGet);
			resEntity = localHttpResponse.getEntity();
			if (resEntity != null) {
				is = resEntity.getContent();

				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				out = new BufferedOutputStream(dataStream, 8192);
				
				byte[] buffer = new byte[1024];
				int iSize = 0;

				// 开始读取
				while ((iSize = is.read(buffer, 0, 1024)) != -1) {
					out.write(buffer, 0, iSize);
				}

				// 息流以结束，把缓冲区的数据提交出去
				out.flush();

				byte[] data = dataStream.toByteArray();

				StatusLine statusLine = localHttpResponse.getStatusLine();

				int code = statusLine.getStatusCode();

				if (code == HttpStatus.SC_OK) {
					entity = new OnLineTimeUtil();
					// Decodes with the platform default charset.
					String jsonString = new String(data);
					JSONObject jo = new JSONObject(jsonString);
					SetEntityValue_By_Reflect.setEntityValue(jo, entity);
				}

				
			}
		} catch (ClientProtocolException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} catch (JSONException e) {
			
			e.printStackTrace();
			// The object was created before parsing, so it is cleared here and a partly filled
			// object is never returned.
			entity = null;
		} finally {
			// Closes the input and output streams and consumes the entity, so the connection can
			// be released even after an error.
			try {
				if(is!=null)
					is.close();
				if(out!=null)
					out.close();
				if (resEntity!=null)
					resEntity.consumeContent();
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		
		return entity;
		
	}
	
	private String jsonString;
	
	// 返回登陆界面需要显示的内容型如：用户名：XXXX 密码：XXXX 有效时间还剩：X小时X分钟
	protected String buildResultString(long remaining_seconds, SharedPreferences preferences) {
		
		// The account name and password come from preferences, and either is empty when it has
		// never been stored.
		String resultstring = "用户名：";
		resultstring+=preferences.getString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_NAME, "")+"\n";
		resultstring += "密码：";
		resultstring+=preferences.getString(WIFI_ACCOUNT_FOR_OTHER_DEVICE_PASSWORD, "")+"\n";
		resultstring += "有效时间还剩：";
		
		// Whole hours, then leftover whole minutes; seconds are dropped. 5430 seconds gives 1 hour
		// and (5430 - 3600) / 60 = 30 minutes.
		long hours = remaining_seconds/3600;
		long minutes = (remaining_seconds-hours*3600)/60;
		
		resultstring += Integer.toString((int) hours) +"小时";
		resultstring += Integer.toString((int) minutes) +"分钟";
		
		
		return resultstring;
	}
	
	/**
	 * Needs api, which is set only when an earlier login matched a portal; without it the listener
	 * gets false at once. The default logout service comes from a property, and kunming uses its
	 * own host and service path.
	 */
	public void logoutWifi(final OnOperationEndInterface l){


		
		String logout_ws_url=System.getProperty("flyairport.wifi.portal_host", "http://portal.example") + "/services/LogoutService?wsdl";

		
		AirPortInfo api=getAirportInfo();

		if (api == null) {
			logRecord("Not found any airport portal info!");
			if (l != null) {
				l.onOperationEnd(false);
			}
			return;
		} else {
			String portal_type = api.getAirPort();
			if (portal_type.equalsIgnoreCase("kunming")) {
				logout_ws_url = System.getProperty("flyairport.wifi.kunming_host", "http://192.168.3.254:8080") + "/services/LoginService?wsdl";
			}
			
			final SoapDataHandler_FreeWifiLogout logoutHandler=new SoapDataHandler_FreeWifiLogout(mContext,logout_ws_url){
				
				@Override
				protected void onSoapDataSuccess() {
					// Only the code "200" counts as a successful logout; any other result reports
					// false.
					String result = (String)(this.parse_Result.get(POCommon.KEY_RESULT));
					
					boolean logout_success = false;
					if (result.equalsIgnoreCase("200")) {
						logout_success = true;
						
						logRecord(" Logout successful!");
						
					}else{
						logRecord(" Logout failed!");
					}
					
					if (null != l) {
						l.onOperationEnd(logout_success);
					}
				}
				
				@Override
				protected void onNetworkUnknow() {
					super.onNetworkUnknow();
						logRecord("Logout failed with network unknow error");
						returnErrorResponse();
					
				}
				
				@Override
				protected void onNetworkTimeout() {
					logRecord(" Logout failed with network timeout");
					super.onNetworkTimeout();
						returnErrorResponse();
				}

				@Override
				protected void onNetworkUnreachable() {
					logRecord("Logout failed with network unreachable");
					super.onNetworkUnreachable();
						returnErrorResponse();
				}
				
				@Override
				protected void onNetworkXmlParserError() {
					super.onNetworkXmlParserError();
						logRecord(" Logout failed with network XmlParserError");
						returnErrorResponse();
				}
				
				@Override
				protected void onUnknownError() {
					super.onUnknownError();
					logRecord("Logout failed with unknow error");
					returnErrorResponse();
				}
				
				private void returnErrorResponse(){
					if (null!=l) {
						
						l.onOperationEnd(false);
					}
				}

			};
			
			logoutHandler.setmAuthKey("YOUR_AUTH_KEY");
			String ipAddress=getIpAddr();
			logoutHandler.setmIpAddress(ipAddress);

			
			// The logout type is chosen by airport name: beijing gets LOGOUT_TYPE_BEIJING and
			// every other airport LOGOUT_TYPE_NON_BEIJING.
			if(api.getAirPort().equalsIgnoreCase("beijing")){
				logoutHandler.setmType(LOGOUT_TYPE_BEIJING);
			}else{
				logoutHandler.setmType(LOGOUT_TYPE_NON_BEIJING);
			}
			
			logoutHandler.process(true);
			
			
		}
	}

	/**
	 * Returns the static api, which is null before any portal has been matched.
	 */
	public AirPortInfo getAirportInfo() {
		if(api==null){
			return null;
		}
		return api;
	}

	/**
	 * Null under the same condition as getAirportInfo.
	 */
	public String getAirportIP() {
		if(api==null){
			return null;
		}
		return api.getPortalIP();
	}
	
	/**
	 * Always replaces apmap with a new map; null entities leave it empty, so every redirect then
	 * ends with LOGIN_GET_302_INFO_ERROR.
	 */
	private void listParser(ArrayList<WifiCoverAreaEntity> entities){
		apmap = new HashMap<String, AirPortInfo>();

		if (entities != null) {
			for (int i = 0; i < entities.size(); i++) {
				WifiCoverAreaEntity jobj=entities.get(i);
				String pName = jobj.getAirport();
				String ip = jobj.getPortalIp();
				String pType = jobj.getPortalType();
				String lURL = jobj.getLoginUrl();
				String ssid = jobj.getSsid();
				String tURL = jobj.getTestUrl();
				apmap.put(pName, new AirPortInfo(pName, ip, pType, lURL, ssid, tURL));
			}
		}
	}

}
