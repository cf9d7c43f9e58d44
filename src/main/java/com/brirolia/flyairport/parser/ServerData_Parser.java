/*
 * Generic response parser whose subclasses provide new entity instances through getNewEntity and
 * leave filling them to SetEntityValue_By_Reflect. One parser overload reads a named node as an
 * entity list, a single entity or a plain string. The other copies the string values of a list of
 * top-level keys into a map. Both store code, message, data and parse result into the shared
 * result field.
 */
package com.brirolia.flyairport.parser;

import com.brirolia.flyairport.entity.SetEntityValue_By_Reflect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据Json解析器, 点需要使用实体类即可直接解析
 */
public abstract class ServerData_Parser<T> {

	// 返回信息的预处理Map
	protected Map<String, Object> result = new HashMap<String, Object>();

	// 响应码相关
	protected final String RSPCODE = "rspCode";
	protected final String RSPMSG = "rspMsg";

	/**
	 * 解析Json字符串
	 * 
	 * @param point
	 *            被解析的字符串
	 * @param isList
	 *            是否为列表
	 * @param nodeString
	 *            上级接点, 如果节点为空, 则上级节点不作解析
	 */
	public Map<String, Object> parser(String point, boolean isList, String nodeString) {

		try {
			// A malformed string or a missing rspCode or rspMsg jumps to the catch with the result
			// marked error.
			JSONObject rspObject = new JSONObject(point);

			// 解析并封装基本响应信息
			String code = rspObject.getString(RSPCODE);
			String msg = rspObject.getString(RSPMSG);
			result.put("key_response_code", code);
			result.put("key_response_msg", msg);

			// 根据返回码的内容来执行相应的操作
			if (code.equals("000000") && nodeString != null) {

				if (isList) {
					JSONArray array = rspObject.getJSONArray(nodeString);
					// 数据列表
					ArrayList<T> entityList = parseList(array);
					result.put("key_response_data", entityList);

				} else { // 此处要考虑解析String的情况
					T curEntity = getNewEntity();
					// A subclass typed on String returns a String from getNewEntity so the node is
					// read as a plain value instead of an object.
					if (curEntity instanceof String) { // 处理String
						String temp = rspObject.getString(nodeString);
						result.put("key_response_data", temp);
					} else {
						JSONObject curObject = rspObject.getJSONObject(nodeString);
						SetEntityValue_By_Reflect.setEntityValue(curObject, curEntity);
						result.put("key_response_data", curEntity);
					}
				}
			}
			result.put("key_parse_result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
			result.put("key_parse_result", "error");
		}

		return result;
	}

	/**
	 * 针对服务器有一些只返回字段值
	 * 
	 * @param string
	 *            待解析的字符串
	 * @param nodeList
	 *            点节点列表
	 */
	public Map<String, Object> parser(String string, List<String> nodeList) {

		try {
			JSONObject rspObject = new JSONObject(string);

			// 解析并封装基本响应信息
			String code = rspObject.getString(RSPCODE);
			String msg = rspObject.getString(RSPMSG);
			result.put("key_response_code", code);
			result.put("key_response_msg", msg);

			// 根据返回码的内容来执行相应的操作
			if (code.equals("000000") && nodeList != null) {
				HashMap<String, String> rtnMap = new HashMap<String, String>(nodeList.size());
				for (String key : nodeList) {
					// Every listed key must be present; one missing key throws, the whole map is
					// dropped and the result becomes error.
					String value = rspObject.getString(key);
					rtnMap.put(key, value);
				}
				result.put("key_response_data", rtnMap);
			}
			result.put("key_parse_result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
			result.put("key_parse_result", "error");
		}

		return result;
	}

	/**
	 * 处理点列表数据
	 * 
	 * @param array
	 *            待处理的列表数据
	 */
	protected ArrayList<T> parseList(JSONArray array) {
		int num = array.length();
		ArrayList<T> rtnList = new ArrayList<T>(num);

		for (int i = 0; i < num; i++) {
			T pointEntity = getNewEntity();
			// Adding before filling keeps one entry per array index even when an element cannot be
			// read as an object.
			rtnList.add(pointEntity);
			try {
				JSONObject dataObject = array.getJSONObject(i);
				SetEntityValue_By_Reflect.setEntityValue(dataObject, pointEntity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtnList;
	}

	// 所有子类必须要实现此方法
	protected abstract T getNewEntity();
}
