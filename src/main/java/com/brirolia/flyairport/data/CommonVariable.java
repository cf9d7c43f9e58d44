/*
 * Shared constants and static helpers. Most helpers read or write the private SharedPreferences
 * file "user_infos". That file holds the login state (user id, token, phone number and hashed
 * password), the airport id and the last known location; a user id of -1 means logged out. The int
 * codes and KEY_ strings link the request pipeline: BaseDataHandler switches on the codes and
 * looks up the parse result with the keys. The remaining helpers dial phone numbers, validate
 * phone-number format, read the app version and build date titles.
 */
package com.brirolia.flyairport.data;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.brirolia.flyairport.entity.LocationInfoEntity;
import com.brirolia.flyairport.util.EncryptUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonVariable {
	public static final String BUNDLE_KEY_DATA_OBJECT = "bundle_key_data_object";
	public static final String AIRPORTCODE= "airportCode";
	public static final String AIRPORTNAME= "airportName";
	public static final String AIRPORTID="airportId";
	public static final String CITYCODE="cityCode";
	public static final String CITYNAME="cityName";
	public static final String SHORTANME="shortName";
	public static final String MYLOCLAT="myLocLat";
	public static final String MYLOCLNG="myLocLng";
	public static final String LOCATION_INFO = "location_info";
	
	/**
	 * The only positive what code BaseDataHandler handles; the negative codes below select its
	 * network and server error hooks.
	 */
	public static final int RECEIVE_SERVER_DATA_SUCCESS = 1;

	public static final String DATA_PARSE_SUCCESS = "success";
	public static final String DATA_PARSE_ERROR = "error";

	/**
	 * Keys into the map built by parsing; DATA_PARSE_SUCCESS and RESPONSE_CODE_SUCCESS are the
	 * values that count as success.
	 */
	public static final String KEY_DATA_PARSE_RESULT = "key_parse_result";

	public static final String KEY_RESPONSE_CODE = "key_response_code";
	public static final String KEY_RESPONSE_DATA = "key_response_data";
	public static final String KEY_RESPONSE_MSG = "key_response_msg";

	public static final String RESPONSE_CODE_SUCCESS = "000000";

	/**
	 * No case in BaseDataHandler.handleMessage matches this value, so a message with it reaches
	 * onUnknownError.
	 */
	public static final int ERROR_CODE_NO_RESPONSE = 0;
	/**
	 * 网络未知错误代码
	 */
	public static final int ERROR_CODE_NETWORK_UNKNOWN = -1;
	/**
	 * 网络链接超时
	 */
	public static final int ERROR_CODE_NETWORK_TIMEOUT = -2;
	/**
	 * 网络链接不可达
	 */
	public static final int ERROR_CODE_NETWORK_UNREACHABLE = -3;
	/**
	 * 服务器的ResponseCode代码不是200
	 */
	public static final int ERROR_SERVER_CODE_NOT_200 = -4;

	/**
	 * 网络未知错误代码
	 */
	public static final String NETWORK_UNKNOWN = "network_unknown";
	/**
	 * 网络链接超时
	 */
	public static final String NETWORK_TIMEOUT = "network_timeout";
	/**
	 * 网络链接不可达
	 */
	public static final String NETWORK_UNREACHABLE = "network_unreachable";
	/**
	 * 网络连接没问题
	 */
	public static final String NETWORK_OK = "network_ok";
	/**
	 * 获取网络状态的key
	 */
	public static final String KEY_NETWORK_STATE = "key_network_state";

	/**
	 * 接受数据的标示,以及接受到数据后需要处理什么逻辑的标示
	 */
	public static final String KEY_DATA_RESULT = "key_data_result";

	/**
	 * Preference file name shared by the login, airport and location helpers.
	 */
	private static final String USER_INFO = "user_infos";
	private static final String AIRPORT_ID = "airportId";
	private static final String TOKEN = "token";
	private static final String USER_ID = "user_id";
	public static final String TRAFFIC_TYPE = "traffic_type";
	
	private static final String PHONE_NUMBER = "phone_no";
	private static final String PASSWORD = "password";
	
	public static void saveToken(Context context, String token) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		settings.edit().putString(TOKEN, token).commit();
	}

	public static String getToken(Context context) {
		String token = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(
				TOKEN, "");
		// A missing or blank token is replaced by the literal "token", so callers always get a
		// non-empty string, also after clearLoginState.
		if ((token == null) || (token.trim().equals("")))
			token = TOKEN;
		return token;
	}

	public static void saveAirportId(Context context, int airportId) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		settings.edit().putInt(AIRPORT_ID,airportId).commit();
	}

	public static int getAirportId(Context context) {
		int airportId = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getInt(
				AIRPORT_ID, -1);
		// -1 marks an unset value and is mapped to 12, so callers never see -1.
		if (airportId == -1)
			airportId = 12;
		return airportId;
	}

	public static long getUserId(Context context) {
		long userId = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getLong(
				USER_ID, -1);
		// Returns -1 when no user is logged in; isLogin relies on the same sentinel.
		return userId;
	}

	public static String getPhoneNo(Context context) {
		String number = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(
				PHONE_NUMBER, "");
		// A blank or missing number becomes null instead of an empty string, so callers must check
		// for null.
		if ((number == null) || (number.trim().equals("")))
			number = null;
		return number;
	}

	public static String getPassword(Context context) {
		String password = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(
				PASSWORD, "");
		// The value read here is the stored hash from saveLoginState, not the password as typed.
		if ((password == null) || (password.trim().equals("")))
			password = null;
		return password;
	}

	public static boolean isLogin(Context context) {
		long userId = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getLong(
				USER_ID, -1);
		// Logged in means any stored user id other than -1, whatever the token holds.
		return !(userId == -1);
	}

	public static void saveLoginState(Context context, long uid, String token,
			String phoneNum, String password) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		// The password passes through EncryptUtil.getMD5HexString before storage; commit() writes
		// synchronously before returning.
		settings.edit().putLong(USER_ID, uid).putString(TOKEN, token).
		putString(PHONE_NUMBER, phoneNum).putString(PASSWORD, EncryptUtil.getMD5HexString(password, false)).commit();
	}

	public static void clearLoginState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		// Resets only the user id and the token; the phone number and stored password remain.
		settings.edit().putLong(USER_ID, -1).putString(TOKEN, "").commit();
	}

	public static final String CHAT_SENDERID = "senderId";
	public static final String CHAT_ACTION = "com.brirolia.flyairport.CHAT_ACTION";
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, where SUNDAY is 1, so the order must start with Sunday.
	 */
	private static String[] weekData = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
	
	/**
	 * 获取设备唯一号
	 * 
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// A null id is replaced by a fixed fallback string, so the result is never null.
		if (deviceId == null)
			deviceId = "000000000000000";
		return deviceId;
	}
	
	/**
	 * 电话号码是否正确
	 * 
	 * @param phoneNumber
	 * @return 如果正确,则返回true,否则返回false
	 */
	public static boolean checkPhoneNumberFormat(String phoneNumber) {
		// An optional +86 prefix, then 1, one of 3, 4, 5 or 8, and nine more digits: "13812345678"
		// and "+8615912345678" match, while "12812345678" and 10-digit strings fail.
		Pattern patternChar = Pattern.compile("^(\\+86)?1[3458][0-9]{9}$");
		Matcher matcher = patternChar.matcher(phoneNumber);
		// Because of the ^ and $ anchors, find() succeeds only when the whole string matches; a
		// null argument throws.
		return matcher.find();
	}

	/**
	 * 调用手机自带的拨号功能
	 * 
	 * @param context
	 * @param phoneNumbs
	 */
	public static void dialPhone(String title, final Context context,
			final String[] phoneNumbs) {
		// A single number is dialed at once; otherwise, including an empty array, a list dialog
		// lets the user pick one.
		if (phoneNumbs.length == 1) {
			callDialActivity(context, phoneNumbs[0]);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title)
					.setItems(phoneNumbs, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callDialActivity(context, phoneNumbs[which]);
						}
					}).create().show();
		}
	}

	private static void callDialActivity(Context context, String phoneNum) {
		try {
			// phoneNum 有可能是汉字加号码的形式
			String telString = phoneNum;
			// An optional label up to the last ':', '|' or '：' is dropped, and group 2 takes the
			// run of digits, '-' or '|' after it, e.g. "前台:0571-8888" yields "0571-8888".
			Pattern pattern = Pattern.compile("(.*[:|：])?([-|\\d]+)(.*)");
			Matcher matcher = pattern.matcher(telString);
			// Without a match, the text is dialed unchanged.
			if (matcher.find()) {
				telString = matcher.group(2);
			}
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ telString));
			context.startActivity(dial);
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles ACTION_DIAL.
			Toast.makeText(context, "无拨号程序", Toast.LENGTH_SHORT).show();
		}
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// Falls back to 0 if the package cannot be found.
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			// Falls back to an empty string if the package cannot be found.
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getSubTitle(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strDate = sdf.format(date);
		Calendar c= Calendar.getInstance(); 
		c.setTime(date); 
		int day = c.get(Calendar.DAY_OF_WEEK); 
		// Example: DAY_OF_WEEK 2 (Monday) gives index 1, "星期一".
		String strDay = weekData[day-1];
		// The weekday follows the yyyy-MM-dd date directly, with no separator.
		return new StringBuilder(strDate).append(strDay).toString();
	}
	
	public static void SaveLocationInfo(Context context,double locLat,double LocLng){
		SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Stored as strings because SharedPreferences has no double type; GetLocLat and GetLocLng
		// parse them back.
		edit.putString(MYLOCLAT, Double.toString(locLat));
		edit.putString(MYLOCLNG, Double.toString(LocLng));
		edit.commit();
	}
	
	public static double GetLocLat(Context context){
		// The default "0.0" makes this return 0.0 when no location has been saved.
		return Double.parseDouble(context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(MYLOCLAT, "0.0"));
	}
	public static double GetLocLng(Context context){
		return Double.parseDouble(context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString(MYLOCLNG, "0.0"));
	}
	
	public static void setLoctionInfo(){
		
	}
	public static LocationInfoEntity getLocationInfo(Context context){
		LocationInfoEntity lie = new LocationInfoEntity();
		SharedPreferences sp = context.getSharedPreferences(LOCATION_INFO, Context.MODE_PRIVATE);
		
		return lie;
	}
}
