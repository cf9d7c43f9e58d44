/*
 * Calls SOAP web services with ksoap2 and returns each outcome as a map. Each public method puts
 * its parameters in a LinkedHashMap and calls handleSoap. handleSoap retries doGetSoap up to
 * TRY_COUNT times and always sets POCommon.NETWORK_STATE in the map it returns. doGetSoap builds
 * the request, sends it and stores the response under POCommon.KEY_SOAP_DATA_RESULT. Every call
 * blocks for the whole exchange, retries included; Handle_SoapData runs them on a worker thread.
 */
package com.brirolia.flyairport.wifiutil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetDataBySoap {
	
	private static final int TRY_COUNT = 3;// 尝试的次数
	private static final int TIMEOUT_DELAY = 1000;// 找不到主机时重试前的等待时间ms
	
	public static final String WEB_SERVICE_URL = System.getProperty("flyairport.flight_service_url", "http://flight-service.example:8084/");// WebService地址域名根地址
	private static final String NAMESPACE = "http://www.soap-namespace.example/"; //定义命名空间
	private static final String SOAP_ACTION = "http://www.soap-namespace.example/"; //定义命名空间

	/**
	 * Default endpoint used by the two-argument handleSoap, together with NAMESPACE and
	 * SOAP_ACTION.
	 */
	private static final String WEBSERVICE_URL_APPS = WEB_SERVICE_URL+"FlightService.asmx";// web service地址
	private static final String WEBSERVICE_URL_APPS_ORDER = System.getProperty("flyairport.pay_service_url", "http://flight-service.example:9094/PayService.asmx");
	
 	//定义命名空间
 	private static final String NAMESPACE_ORDER = "http://flight-service.example/";

	// 定义SoapAction
	private static final String SOAP_ACTION_ORDER = "http://flight-service.example/";

	//定义命名空间
 	private static final String NAMESPACE_TICKET = "http://flight-service.example/";

	// 定义SoapAction
	private static final String SOAP_ACTION_TICKET = "http://flight-service.example/";
	
	/////////////wifi
	public static final String GET_ACCOUNT_URL = System.getProperty("flyairport.wifi.account_host", "http://account-service.example") + "/services/AccountAcquire?wsdl";
	
	public static final String TEST_GET_ACCOUNT_URL = System.getProperty("flyairport.wifi.test_account_host", "http://203.0.113.10:8090") + "/services/AccountAcquire?wsdl";
	private static final String METHOD_GETAIRPORTSSID = "GetAirportSSID";
	private static final String METHOD_GETAIRPORTPORTALS = "GetAirportPortals";
	
	/**
	 * 请求网络登录
	 * @param username
	 * @param password
	 * @param ipAddress
	 * @param authKey
	 * @param URL
	 * @return
	 */
	public static Map<String, Object> GetLoginResponse(String username,
			String password, String ipAddress, String authKey, String URL) {
		// Insertion order is kept because doGetSoap adds the properties in this order, so the
		// request carries username, password, ipAddress and authKey in sequence.
		LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("username", username);
		request.put("password", password);
		request.put("ipAddress", ipAddress);
		request.put("authKey", authKey);
		// A null soapAction makes doGetSoap send the call with no SOAP action; the endpoint is
		// whatever URL the caller passes.
		return handleSoap("login", request, "http://services.credit.airport.com/", null, URL);

	}
	
	/**
	 * 请求网络断开
	 * @param ipAddress
	 * @param authKey
	 * @param type
	 * @param URL
	 * @return
	 */
	public static Map<String, Object> GetLoginOutResponse(String ipAddress, String authKey, int type, String URL) {
		LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("ipAddress", ipAddress);
		request.put("authKey", authKey);
		// The int is stored boxed as an Integer and added to the request as is.
		request.put("type", type);
		
		return handleSoap("logout", request, "http://services.credit.airport.com/", null, URL);
	}
	
	/*
	 * 获取账号信息
	 */
	public static Map<String, Object> acquireWifiAccount(String phone, String authKey) {
		LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("phone", phone);
		request.put("authKey", authKey);
		// Unlike login and logout, the endpoint here is fixed to GET_ACCOUNT_URL.
		return handleSoap("getAccountInformation", request, "http://services.credit.airport.com/", null,GET_ACCOUNT_URL);
	}
	
	/**
	 * 获取机场门户信息
	 * @return
	 */
	public static Map<String, Object> getAirportPortals() {
		// No parameters are sent; doGetSoap skips the property loop when the list is null.
		return handleSoap(METHOD_GETAIRPORTPORTALS, null);
	}
	
	/**
	 * 获取机场SSID
	 * @return
	 */
	public static Map<String, Object> getAirportSSID() {
		return handleSoap(METHOD_GETAIRPORTSSID, null);
	}
	
	/** 创建订单*/
	public static Map<String, Object> CreateOrder(String json) {
		LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("json", json);
		// Sent to the order service with its own namespace; the SOAP action becomes
		// SOAP_ACTION_ORDER followed by "CreateOrder".
		return handleSoap("CreateOrder", request,
				NAMESPACE_ORDER, SOAP_ACTION_ORDER,
				WEBSERVICE_URL_APPS_ORDER);
	}
	
	/**
	 * 解析SOAP响应内容
	 * 
	 * @param methodName
	 *            方法名
	 * @param propertyList
	 *            参数列表
	 * @return 返回结果，包含了执行方法的返回结果，以及各种异常情况等
	 */
	private static Map<String, Object> handleSoap(String methodName,LinkedHashMap<String, Object> propertyList) {
		return handleSoap(methodName, propertyList, NAMESPACE, SOAP_ACTION, WEBSERVICE_URL_APPS);
	}
	
	/**
	 * 解析SOAP响应内容
	 * 
	 * @param methodName
	 *            方法名
	 * @param propertyList
	 *            参数列表
	 * @param namespace
	 *            命名空间
	 * @return 返回结果，包含了执行方法的返回结果，以及各种异常情况等
	 */
	private static Map<String, Object> handleSoap(String methodName,LinkedHashMap<String, Object> propertyList, String namespace, String soapAction, String url) {
		// Retry rules, traced with TRY_COUNT 3: an UnknownHostException waits TIMEOUT_DELAY ms and
		// retries, and on the third try returns NETWORK_UNKNOWN. A SocketTimeoutException retries
		// at once and on the third try returns NETWORK_TIMEOUT. Any other IOException retries and,
		// after three tries, falls out of the loop as NETWORK_UNREACHABLE. An
		// XmlPullParserException returns NETWORK_XML_PARSER_ERROR with no retry.
		boolean getDataSuccess = false;
		int tryTimes = 0;
		while (tryTimes < TRY_COUNT && !getDataSuccess) {
			try {
				Map<String, Object> returnMap = doGetSoap(methodName, propertyList, namespace, soapAction, url);
				// A successful call is marked NETWORK_OK whether or not the response is null;
				// Handle_SoapData tells those two cases apart.
				returnMap.put(POCommon.NETWORK_STATE, POCommon.NETWORK_OK);
				return returnMap;
			} catch (IOException e) {
				e.printStackTrace();
				if (e instanceof UnknownHostException) {
					// 找不到机器名
					try {
						Thread.sleep(TIMEOUT_DELAY);
					} catch (InterruptedException e1) {
					}
					// Only the exception on the last try decides the state, so timeout, timeout,
					// unknown host gives NETWORK_UNKNOWN.
					if (tryTimes == TRY_COUNT - 1) {
						Map<String, Object> returnMap = new HashMap<String, Object>();
						returnMap.put(POCommon.NETWORK_STATE, POCommon.NETWORK_UNKNOWN);
						return returnMap;
					}
				} else if (e instanceof SocketTimeoutException) {
					if (tryTimes == TRY_COUNT - 1) {
						Map<String, Object> returnMap = new HashMap<String, Object>();
						returnMap.put(POCommon.NETWORK_STATE, POCommon.NETWORK_TIMEOUT);
						return returnMap;
					}
				}
			} catch (XmlPullParserException e) {
				Map<String, Object> returnMap = new HashMap<String, Object>();
				returnMap.put(POCommon.NETWORK_STATE, POCommon.NETWORK_XML_PARSER_ERROR);
				return returnMap;
			} finally {
				// Runs on every path, including the returns, so each attempt counts exactly once.
				tryTimes++;
			}
		}
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.put(POCommon.NETWORK_STATE, POCommon.NETWORK_UNREACHABLE);
		return returnMap;
	}

	/**
	 * 链接网络并获取解析内容
	 * 
	 * @param namespace
	 *            命名空间
	 * @param methodName
	 *            方法名称
	 * @param propertyList
	 *            参数列表
	 * @return 返回方法执行结果
	 */
	private static Map<String, Object> doGetSoap(String methodName,
			LinkedHashMap<String, Object> propertyList, String namespace,
			String soapAction, String url) throws IOException, XmlPullParserException {
		Map<String, Object> returnValue = new HashMap<String, Object>();
		// The method name becomes the request element, qualified by the given namespace.
		SoapObject soapObject = new SoapObject(namespace, methodName); // 有命名空间的把命名空间加进去了。
		
		if (propertyList != null) {
			 for(String key : propertyList.keySet()) {
				 Object object =propertyList.get(key);
				 soapObject.addProperty(key, object);
			 }
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Turns on ksoap2's .NET compatibility mode for encoding the request.
		envelope.dotNet = true;
		envelope.bodyOut = soapObject;
		HttpTransportSE transportSE = new HttpTransportSE(url);
		// With a soapAction given, the action is the prefix plus the method name, e.g. SOAP_ACTION
		// + "GetAirportSSID".
		if(soapAction == null) {
			transportSE.call(null, envelope);
		}else{
			transportSE.call(soapAction + methodName, envelope);
		}
		Object object = envelope.getResponse();
		// Both branches store the key, so KEY_SOAP_DATA_RESULT is always present and may map to
		// null.
		if (object != null) {
			returnValue.put(POCommon.KEY_SOAP_DATA_RESULT, object);
		} else {
			returnValue.put(POCommon.KEY_SOAP_DATA_RESULT, null);
		}
		return returnValue;
	}

	
	
}
