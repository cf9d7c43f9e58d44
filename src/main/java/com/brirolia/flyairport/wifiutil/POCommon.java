/*
 * Shared constants for the request flow. GetDataBySoap writes the NETWORK_* strings under
 * NETWORK_STATE. Handle_SoapData turns those strings into the int codes, and
 * SoapDataHandler_SingleRequest dispatches on the codes.
 */
package com.brirolia.flyairport.wifiutil;

public class POCommon {
	
	/** debug model */
	public static final boolean DEBUG_LOG_FLAG = false;
	
	/**
	 * ERROR_CODE_NO_RESPONSE has no case of its own in SoapDataHandler_SingleRequest.handleMessage
	 * and falls to onUnknownError.
	 */
	public static final int ERROR_CODE_NO_RESPONSE = 0;// 未响应
	public static final int ERROR_CODE_SERVER_QUERY = 2;// 服务器查询失败
	public static final int ERROR_CODE_NETWORK_UNKNOWN = -1;// 网络未知
	public static final int ERROR_CODE_NETWORK_TIMEOUT = -2;// 网络连接超时
	public static final int ERROR_CODE_NETWORK_UNREACHABLE = -3;// 网络不可到达
	public static final int ERROR_CODE_NETWORK_XML_PARSER_ERROR = -4;// 网络--解析错误
	
	// network and server state
	public static final int SOAP_DATA_SUCCESS = 1;// 查询成功
	public static final String NETWORK_STATE = "network_state";
	public static final String NETWORK_ERROR = "network_error";
	public static final String NETWORK_OK = "network_ok";
	public static final String NETWORK_UNKNOWN = "network_unknown";
	public static final String NETWORK_TIMEOUT = "network_timeout";
	public static final String NETWORK_XML_PARSER_ERROR = "network_xml_parser_error";
	public static final String NETWORK_UNREACHABLE = "network_unreachable";
	
	// internet methods
	public static final String KEY_RESULT = "result";
	/**
	 * Key for the raw SOAP response in GetDataBySoap's map. It differs only in case from
	 * KEY_RESULT, which the login and logout handlers use in parse_Result, so the two must not be
	 * mixed.
	 */
	public static final String KEY_SOAP_DATA_RESULT = "Result"; 
	public static final String KEY_RESULT_SUCCESS = "Success";
	public static final String KEY_TOTAL_COUNT = "total_count";
	public static final String KEY_STATUS = "status";
}
