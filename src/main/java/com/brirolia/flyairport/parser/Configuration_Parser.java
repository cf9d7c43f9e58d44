/*
 * Turns a configuration response into a result map by reading the response code and message, and
 * on code 000000 building one ConfigurationEntity per element of the supportAirports array. Each
 * entity is filled by setEntityValue, which calls a String setter named after each JSON key. The
 * exception is a services array, which goes through the same list helper into LabelEntity objects
 * and is set as the entity's label list. The result map is a field, so every call on one instance
 * writes into the same map.
 */
package com.brirolia.flyairport.parser;

import android.content.Context;

import com.brirolia.flyairport.entity.ConfigurationEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置相关的Json数据解析器
 * 
 */
public class Configuration_Parser {

	// 返回信息的预处理Map
	private Map<String, Object> rspMap = new HashMap<String, Object>();

	// 响应码相关
	private final String RSPCODE = "rspCode";
	private final String RSPMSG = "rspMsg";

	// 配置相关的Node
	public static final String AIRPORT_LIST = "supportAirports";
	/**
	 * Key whose array value setEntityValue parses into LabelEntity objects instead of passing it
	 * to a String setter.
	 */
	public static final String SERVICE_LIST = "services";

	/**
	 * Json数据解析总控
	 * 
	 * @param context
	 *            上下文环境资源
	 * @param parseString
	 *            数据源
	 * @return 处理后的数据
	 */
	public Map<String, Object> parser(Context context, String parseString) {
		try {
			// A malformed string or a missing rspCode or rspMsg throws JSONException, which jumps
			// to the catch and leaves the result marked error.
			JSONObject rspObject = new JSONObject(parseString);

			// 解析并封装基本响应信息
			String code = rspObject.getString(RSPCODE);
			String msg = rspObject.getString(RSPMSG);
			rspMap.put("key_response_code", code);
			rspMap.put("key_response_msg", msg);
			// 根据返回码的内容来执行相应的操作
			if (code.equals("000000")) {
				// 解析配置数据
				// 取出配置机场数据数组
				JSONArray supportAirports = rspObject.getJSONArray(AIRPORT_LIST);

				// 处理配置机场数据数组
				ParserClass<ConfigurationEntity> parserImpl = new ParserClass<ConfigurationEntity>() {
					@Override
					public ConfigurationEntity getNewEntity() {
						return new ConfigurationEntity();
					}
				};

				// parseList calls getNewEntity for each element and then setEntityValue of this
				// outer class; an element that is not a JSON object still leaves a blank entity in
				// the list.
				ArrayList<ConfigurationEntity> configurationList = parserImpl.parseList(supportAirports);

				// 存放配置机场数据
				rspMap.put("key_response_data", configurationList);
			}

			// success only means the JSON was read; a non-000000 code also reaches here, with the
			// outcome carried by key_response_code and no key_response_data written by this call.
			rspMap.put("key_parse_result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
			rspMap.put("key_parse_result", "error");
		}

		return rspMap;
	}

	/**
	 * 数据解析类抽象模型
	 * 
	 * @param <T>
	 *            数据解析对象
	 */
	private abstract class ParserClass<T> {

		protected ArrayList<T> parseList(JSONArray list) {
			int num = list.length();
			ArrayList<T> rtnList = new ArrayList<T>(num);
			for (int i = 0; i < num; i++) {
				T courAirport = getNewEntity();
				// The entity is added before its fields are read, so the list keeps one entry per
				// array index even when getJSONObject fails for that index.
				rtnList.add(courAirport);
				// 取出数据
				try {
					JSONObject courObject = list.getJSONObject(i);
					setEntityValue(courObject, courAirport);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return rtnList;
		}

		public abstract T getNewEntity();
	}

	/**
	 * 通过反射设置数据实体
	 * 
	 * @param curObject
	 *            当前节点
	 * @param entity
	 *            默认非空的实体对象
	 */
	public void setEntityValue(JSONObject curObject, Object entity) {
		// 获取当前节点的key
		Iterator it = curObject.keys();
		while (it.hasNext()) {
			String curKey = (String) it.next();
			// services is the only nested key handled here, and the cast means the entity holding
			// it must be a ConfigurationEntity.
			if (curKey.equals(SERVICE_LIST)) {
				try {
					// 设置数据列表
					JSONArray labelArray = curObject.getJSONArray(SERVICE_LIST);

					ParserClass<ConfigurationEntity.LabelEntity> parserImpl = new ParserClass<ConfigurationEntity.LabelEntity>() {
						@Override
						public ConfigurationEntity.LabelEntity getNewEntity() {
							return new ConfigurationEntity.LabelEntity();
						}
					};

					ArrayList<ConfigurationEntity.LabelEntity> labelList = parserImpl.parseList(labelArray);
					((ConfigurationEntity) entity).setLabelList(labelList);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Every other value, numbers and booleans included, is passed in its toString
					// form, so the matching setter must take one String.
					String curObjName = curObject.get(curKey).toString();
					if (curObjName != null) {
						if (curKey.charAt(0) >= 'a' && curKey.charAt(0) <= 'z') {// 第一个小写
							// Upper-cases an ASCII first letter by subtracting 32 so the key maps
							// to a bean-style setter: airportName becomes AirportName and the
							// lookup below asks for setAirportName(String).
							curKey = curKey.replaceFirst("[a-z]", new Character((char) (curKey.charAt(0) - 32)).toString());
						}
						// getDeclaredMethod only sees methods declared on the entity's own class;
						// a key without such a setter throws NoSuchMethodException, which is
						// printed before the loop moves to the next key.
						Method method = entity.getClass().getDeclaredMethod("set" + curKey, String.class);
						method.setAccessible(true);
						method.invoke(entity, new Object[] { curObjName });
					}
				} catch (JSONException e2) {
					e2.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
