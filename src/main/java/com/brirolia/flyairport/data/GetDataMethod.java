/*
 * Builds the request for each server call of the app: every static method puts its arguments into
 * a LinkedHashMap under the server's parameter names and hands it, with a fixed path, to
 * GetHttpData.doget or dopost. The map's insertion order becomes the order of the query string or
 * form fields. Dates are turned into text by the two shared formatters, days as yyyyMMdd and clock
 * times as HH:mm. Each call blocks until GetHttpData's retries finish and returns its result map,
 * where key_network_state tells success or the kind of failure and key_data_result holds the raw
 * body after an HTTP 200.
 */
package com.brirolia.flyairport.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has only static members, so callers use it without an instance; its only shared state is the two
 * formatters below.
 */
public class GetDataMethod {

	/**
	 * Shared by every method that sends a day; writes the Date in the device's default time zone
	 * as year, zero-padded month and zero-padded day with no separators, so the ninth of July is
	 * sent with 0709 after the year digits.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Keeps only the hour (00 to 23) and minute, so any date part of startTime and endTime in
	 * getFlightInfo is dropped; 7:05 pm becomes 19:05.
	 */
	private static SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm");

	/**
	 * 获取设备信息
	 * /app/profile
	 * **/
	public static Map<String, Object> getProfile(String deviceID, int version, String key){
		// Each method builds a new LinkedHashMap because GetHttpData sends entries in the map's
		// iteration order, which here is insertion order.
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		// os is fixed at 0 here; version travels as its decimal text.
		parmaMap.put("os", 0);
		parmaMap.put("deviceID", deviceID);
		parmaMap.put("version", version);
		parmaMap.put("key", key);
		// dopost turns each value into text with toString, so a null deviceID or key ends in a
		// NullPointerException before any request is sent; the GET methods below instead send the
		// text null.
		return GetHttpData.dopost("/app/profile", parmaMap);
	}

	/**
	 * 获取订阅航班-列表
	 * /user/getSubscribeList
	 * **/
	public static Map<String, Object> getSubscribeList(String token, long userId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		// userId is a long and reaches the server as plain decimal digits, as in the other
		// subscription calls.
		return GetHttpData.dopost("/user/getSubscribeList", parmaMap);
	}
	/**
	 * 获取定位数据
	 * /airport/getLocation
	 * 
	 * **/
	public static Map<String, Object> getLocation (String token, String longtitude, String latitude){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("longtitude", longtitude);
		parmaMap.put("latitude", latitude);
		// Sent as a GET, so the three values go into the URL query, UTF-8 URL-encoded, in put
		// order: token, longtitude, latitude; the coordinates are passed on as given, with no
		// parsing or range check.
		return GetHttpData.doget("/airport/getLocation", parmaMap);
	}
	/**
	 * 获取社区消息-列表
	 * /user/getCommunicationList
	 * 
	 * **/
	public static Map<String, Object> getCommunicationList (String token, String airportId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("airportId", airportId);
		return GetHttpData.dopost("/user/getCommunicationList", parmaMap);
	}
	/**
	 * 获取社区消息-查看短消息
	 * /user/getCommunicationMessage
	 * 
	 * **/
	public static Map<String, Object> getCommunicationMessage (String token, String userId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		// Unlike the subscription calls, userId is a String here; on the wire both forms are just
		// text.
		return GetHttpData.dopost("/user/getCommunicationMessage", parmaMap);
	}
	/**
	 * 返回机场室内地图信息
	 * /indoormap/getIndoorInfoByAirportId
	 * 
	 * **/
	public static Map<String, Object> getIndoorInfoByAirportId (String token, String airportId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("airportId", airportId);
		// With a null airportId the query carries airportId=null instead of failing, because doget
		// writes String.valueOf of each value.
		return GetHttpData.doget("/indoormap/getIndoorInfoByAirportId", parmaMap);
	}
	
	/**
	 * 获取社区消息-列表-发送短消息
	 * /user/sendCommunicationMessage
	 * 
	 * **/
	public static Map<String, Object> sendCommunicationMessage (String token, String userId, String sendTo, String content){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		parmaMap.put("sendTo", sendTo);
		// content may hold any text; dopost form-encodes it as UTF-8 in the POST body, so spaces
		// and non-ASCII characters are percent-encoded there.
		parmaMap.put("content", content);
		return GetHttpData.dopost("/user/sendCommunicationMessage", parmaMap);
	}
	/**
	 * 获取航班列表
	 * /flight/getFlightInfo
	 * timeLimit: HH:mm-HH:mm
	 * 
	 * **/
	public static Map<String, Object> getFlightInfo(String token, String flightNo, String depId, String desId, Date flightDate, 
			Date startTime, Date endTime){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("flightNo", flightNo);
		parmaMap.put("depId", depId);
		parmaMap.put("desId", desId);
		// flightDate, startTime and endTime must be non-null, since format is called on each; null
		// flightNo, depId or desId are sent as the text null.
		parmaMap.put("flightDate", sdf.format(flightDate));
		// Two clock times joined by a hyphen: a startTime at 9:05 and an endTime at 18:30 give
		// 09:05-18:30. No check that the start comes first, so 22:00-06:00 is sent as it is.
		parmaMap.put("timeLimit", sdf_time.format(startTime) + "-" + sdf_time.format(endTime));
		return GetHttpData.doget("/flight/getFlightInfo", parmaMap);
	}
	/**
	 * 返回单个航班
	 * /flight/getFlightInfoDetail
	 * **/
	public static Map<String, Object> getFlightInfoDetail(String token, Date flightDate, int flightId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		// Same eight-digit day format as getFlightInfo; flightId goes out as its decimal text.
		parmaMap.put("flightDate", sdf.format(flightDate));
		parmaMap.put("flightId", flightId);
		return GetHttpData.doget("/flight/getFlightInfoDetail", parmaMap);
	}
	/**
	 * 获取订阅航班-详情
	 * /user/getSubscribeDetail
	 * 
	 * **/
	public static Map<String, Object> getSubscribeDetail (String token, long userId, int subscribeFlightId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		// Names the subscription by subscribeFlightId, the same id cancelSubFlight takes.
		parmaMap.put("subscribeFlightId", subscribeFlightId);
		return GetHttpData.dopost("/user/getSubscribeDetail", parmaMap);
	}
	
	/**
	 * 获取机场拥堵程度
	 * /airport/getAirportTraffic
	 * airportId
	 * token
	 * **/
	public static Map<String, Object> getAirportTraffic(String airportID, String token){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		// token comes first in the query even though airportID is the first argument, because the
		// query follows put order and not argument order.
		parmaMap.put("token", token);
		parmaMap.put("airportId", airportID);
		return GetHttpData.doget("/airport/getAirportTraffic", parmaMap);
	}
	/**
	 * 获取机场列表
	 * /airport/getAirportList
	 * **/
	public static Map<String, Object> getAirportList(String token){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		return GetHttpData.doget("/airport/getAirportList", parmaMap);
	}
	/**
	 * 订阅航班
	 * /user/subscribeFlight
	 * **/
	public static Map<String, Object> subscribeFlight (String token, long userId, int flightId, Date flightDate){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		parmaMap.put("flightId", flightId);
		// Needs a non-null flightDate; the flight is named by flightId plus this eight-digit day.
		parmaMap.put("flightDate", sdf.format(flightDate));
		return GetHttpData.dopost("/user/subscribeFlight", parmaMap);
	}
	/**
	 * 取消订阅航班
	 * /user/cancelSubFlight
	 * **/
	public static Map<String, Object> cancelSubFlight (String token, long userId, int subscribeFlightId){
		// Cancelling names the subscription by its subscribeFlightId, not by the flightId and day
		// that subscribeFlight took.
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		parmaMap.put("subscribeFlightId", subscribeFlightId);// 订阅航班ID
		return GetHttpData.dopost("/user/cancelSubFlight", parmaMap);
	}
	/**
	 * 获取短信订阅手机号
	 * /user/getMessagePhoneNumber
	 * **/
	public static Map<String, Object> getMessagePhoneNumber (String token, long userId, int flightId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		// Takes only flightId, with no day, unlike subscribeMessage.
		parmaMap.put("flightId", flightId);
		return GetHttpData.dopost("/user/getMessagePhoneNumber", parmaMap);
	}
	/**
	 * 订阅短信
	 * /user/subscribeMessage
	 * **/
	public static Map<String, Object> subscribeMessage (String token, long userId, int flightId, Date flightDate, String phoneNum){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userId", userId);
		parmaMap.put("flightId", flightId);
		parmaMap.put("flightDate", sdf.format(flightDate));
		// phoneNum is passed on as given, with no format check.
		parmaMap.put("phoneNum", phoneNum);
		return GetHttpData.dopost("/user/subscribeMessage", parmaMap);
	}
	/**
	 * 获取免责声明
	 * /app/disclaimer
	 * **/
	public static Map<String, Object> disclaimer (String token){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		return GetHttpData.doget("/app/disclaimer", parmaMap);
	}
	/**
	 * 获取某个航班详细数据
	 * /flight/getFlightMessage
	 * **/
	public static Map<String, Object> getFlightMessage (String token, int flightId, long userId, Date flightDate){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("flightId", flightId);
		parmaMap.put("userId", userId);
		parmaMap.put("flightDate", sdf.format(flightDate));
		// Sent as a GET, so userId, flightId and the eight-digit day all appear in the URL query.
		return GetHttpData.doget("/flight/getFlightMessage", parmaMap);
	}
	/**
	 * 注册
	 * /user/register
	 * **/
	public static Map<String, Object> register (String token, String userName, int versionCode, String channe){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userName", userName);
		parmaMap.put("versionCode", versionCode);
		// The channe argument goes out under the key channel.
		parmaMap.put("channel", channe);
		return GetHttpData.dopost("/user/register", parmaMap);
	}
	/**
	 * 登录
	 * /user/login
	 * **/
	public static Map<String, Object> login (String token, String deviceId, String userName, String password){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("deviceId", deviceId);
		parmaMap.put("userName", userName);
		// Sent by POST, so the password travels in the form body and not in the URL query.
		parmaMap.put("password", password);
		return GetHttpData.dopost("/user/login", parmaMap);
	}
	/**
	 * 忘记密码
	 * /user/forgetPassword
	 * **/
	public static Map<String, Object> forgetPassword (String token, String userName){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userName", userName);
		return GetHttpData.dopost("/user/forgetPassword", parmaMap);
	}
	/**
	 * 修改密码
	 * /user/updatePassword
	 * **/
	public static Map<String, Object> updatePassword (String token, String userName, String oldPassword, String newPassword){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userName", userName);
		parmaMap.put("oldPassword", oldPassword);
		// Both passwords are sent as given; no check here that they differ.
		parmaMap.put("newPassword", newPassword);
		return GetHttpData.dopost("/user/updatePassword", parmaMap);
	}
	/**
	 * 提交用户反馈
	 * /app/feedback
	 * **/
	public static Map<String, Object> feedback(String token, String userName, String deviceID, String rating, String content, int versionCode){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("userName", userName);
		parmaMap.put("deviceID", deviceID);
		// appType is fixed at 0 here; rating is a String passed on unchecked.
		parmaMap.put("appType", 0);
		parmaMap.put("rating", rating);
		parmaMap.put("content", content);
		parmaMap.put("versionCode", versionCode);
		return GetHttpData.dopost("/app/feedback", parmaMap);
	}
	/**
	 * 获取设施服务信息
	 * **/
	public static Map<String, Object> getAirportServices(String token, String airportId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("airportId", airportId);
		return GetHttpData.doget("/airport/getAirportServices", parmaMap);
	}
	/**
	 * 获取值机柜台信息
	 * **/
	public static Map<String, Object> getCheckInCounter(String token, String airportId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("airportId", airportId);
		return GetHttpData.doget("/airport/getCheckInCounter", parmaMap);
	}
	/**
	 * 获取紧急电话信息
	 * **/
	public static Map<String, Object> getAirportHotlineContent(String token, String airportId){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		parmaMap.put("airportId", airportId);
		return GetHttpData.doget("/airport/getAirportHotlineContent", parmaMap);
	}
	/**
	 * 获取航空公司行李规定
	 * **/
	public static Map<String, Object> getAirlineLuggageRule(String token){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		// Requests /airport/getAirlineInfo with only the token and returns that result unchanged.
		return GetHttpData.doget("/airport/getAirlineInfo", parmaMap);
	}
	/**
	 * 获取支持城市
	 * **/
	public static Map<String, Object> getSupportAirportList(String token){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		return GetHttpData.doget("/airport/getSupportAirportList", parmaMap);
	}
	/**
	 * 查询WIFI覆盖城市
	 * **/
	public static Map<String, Object> getWifiCoveredAirport (String token){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		return GetHttpData.doget("/wifi/getWifiCoveredAirport", parmaMap);
	}
	/**
	 * 查询机场天气
	 * **/
	public static Map<String, Object> getWeatherAirport (String token, String threeCode){
		LinkedHashMap<String, Object> parmaMap = new LinkedHashMap<String, Object>();
		parmaMap.put("token", token);
		// threeCode is sent as given, with no length or case check.
		parmaMap.put("threeCode", threeCode);
		return GetHttpData.doget("/weather/getWeatherAirport", parmaMap);
	}
}
