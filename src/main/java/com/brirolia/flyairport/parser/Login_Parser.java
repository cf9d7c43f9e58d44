/*
 * Parses a login response into a result map holding the response code and message, plus, on code
 * 000000, a small map with the userId string under the userId key.
 */
package com.brirolia.flyairport.parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Json数据解析器
 * 
 */
public class Login_Parser {

	// 返回信息的预处理Map
	private Map<String, Object> rspMap = new HashMap<String, Object>();

	// 响应码相关
	private final String RSPCODE = "rspCode";
	private final String RSPMSG = "rspMsg";

	// 登录返回相关的Node
	public static final String USER_ID = "userId";

	/**
	 * Json数据解析总控
	 * 
	 * @param parseString
	 *            数据源
	 * @return 处理后的数据
	 */
	public Map<String, Object> parser(String parseString) {
		try {
			JSONObject rspObject = new JSONObject(parseString);

			// 解析并封装基本响应信息
			String code = rspObject.getString(RSPCODE);
			String msg = rspObject.getString(RSPMSG);
			rspMap.put("key_response_code", code);
			rspMap.put("key_response_msg", msg);
			// 根据返回码的内容来执行相应的操作
			if (code.equals("000000")) {
				// A missing userId throws, so the result is marked error although code and message
				// are already stored.
				String userID = rspObject.getString(USER_ID);
				// 解析登录数据
				HashMap<String, String> rspData = new HashMap<String, String>();
				rspData.put(USER_ID, userID);

				// 存放登录数据
				rspMap.put("key_response_data", rspData);
			}

			// success reflects only reading the JSON; a failed login code also gets here.
			rspMap.put("key_parse_result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
			rspMap.put("key_parse_result", "error");
		}

		return rspMap;
	}
}
