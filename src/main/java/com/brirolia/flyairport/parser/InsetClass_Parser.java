/*
 * Generic response parser for subclasses that supply the entity type through getNewEntity. parser
 * reads the code and message and, on 000000 with a node name, parses that node as an array of
 * entities, as a plain string, or as one entity. Entities are built through their first public
 * constructor and filled by setEntityValue, which calls setters named after each JSON key. Keys
 * listed in insetClassMap are treated as nested arrays and parsed recursively through parseList
 * into lists of the mapped class. The result map and insetClassMap are instance fields shared by
 * all calls on one parser.
 */
package com.brirolia.flyairport.parser;

import java.lang.reflect.Constructor;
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
 * 数据解析器支持继承
 */
public abstract class InsetClass_Parser<T> {

	// 返回信息的预处理Map
	protected Map<String, Object> result = new HashMap<String, Object>();

	// 响应码相关
	protected final String RSPCODE = "rspCode";
	protected final String RSPMSG = "rspMsg";

	/**
	 * 解析页面上所有的数据
	 * 
	 * @param point
	 *            页面上所有的内容
	 * @param isList
	 *            是否为列表
	 * @param nodeString
	 *            上级接点, 如果节点为空, 则上级节点不作解析
	 * @param 注意如果 isList 为 true, 则数据对应的实体类必须要有一个非参数的构造函数
	 * @return result 解析后的数据
	 */
	public Map<String, Object> parser(String point, boolean isList, String nodeString, HashMap<String, Class<? extends Object>> insetClassMap) {
		// A null map leaves in place whatever map an earlier call on this instance installed.
		if (insetClassMap != null) {
			this.insetClassMap = insetClassMap;
		}

		try {
			JSONObject rspObject = new JSONObject(point);

			// 解析并封装基本响应信息
			String code = rspObject.getString(RSPCODE);
			String msg = rspObject.getString(RSPMSG);
			result.put("key_response_code", code);
			result.put("key_response_msg", msg);

			// 根据返回码的内容来执行相应的操作
			if (code.equals("000000") && nodeString != null) {

				// Called even for lists, where the entity only serves to find its class, so a
				// subclass that returns null must be called with a null nodeString.
				T curEntity = getNewEntity();

				if (isList) {
					JSONArray array = rspObject.getJSONArray(nodeString);

					// newInstance is later called with no arguments, so the first public
					// constructor must take none; with several public constructors, the order
					// getConstructors returns them in is not specified.
					Constructor[] cnstArray = curEntity.getClass().getConstructors();
					if (cnstArray.length > 0) {
						Constructor entityCnst = cnstArray[0];
						// 数据列表
						ArrayList<Object> entityList = parseList(array, entityCnst);
						result.put("key_response_data", entityList);
					} else {
						// The catch below only handles JSONException, so this reaches the caller
						// with code and message already stored but no parse result written.
						throw new RuntimeException("class should have a no argument constructor");
					}

				} else { // 此处要考虑解析String的情况
					// When T is String the node is read as a text value rather than as an object.
					if (curEntity instanceof String) { // 处理String
						String temp = rspObject.getString(nodeString);
						result.put("key_response_data", temp);
					} else {
						JSONObject curObject = rspObject.getJSONObject(nodeString);
						setEntityValue(curObject, curEntity);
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
	 * 解析列表
	 * 
	 * @param list
	 *            被解析的列表
	 * @param entityCnst
	 *            实体类构造函数
	 * @return 被解析列表
	 */
	private ArrayList<Object> parseList(JSONArray list, Constructor entityCnst) {
		int num = list.length();
		ArrayList<Object> rtnList = new ArrayList<Object>(num);
		for (int i = 0; i < num; i++) {
			try {
				entityCnst.setAccessible(true);
				Object dataEntity = entityCnst.newInstance();
				// An entity that fails to construct is skipped, so the list can be shorter than
				// the array; once added, an entity stays in the list unfilled if its JSON object
				// cannot be read.
				rtnList.add(dataEntity);
				// 取出数据
				JSONObject dataObject = list.getJSONObject(i);
				setEntityValue(dataObject, dataEntity);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return rtnList;
	}

	/**
	 * 设置实体对象
	 * 
	 * @param curObject
	 *            设置数据的Json集合
	 * @param entity
	 *            实体对象
	 */
	private void setEntityValue(JSONObject curObject, Object entity) {
		Iterator it = curObject.keys();
		while (it.hasNext()) {
			// 获取当前节点的key
			String curKey = (String) it.next();
			try {
				// insetClassMap中有此项
				if (insetClassMap != null && insetClassMap.containsKey(curKey)) {
					Class<? extends Object> insetClass = insetClassMap.get(curKey);
					Constructor[] cnstArray = insetClass.getConstructors();
					if (cnstArray.length > 0) {
						Constructor constructor = cnstArray[0];
						JSONArray pointJson = curObject.getJSONArray(curKey);
						ArrayList<Object> list = parseList(pointJson, constructor);

						// 重新设置字段名
						if (curKey.charAt(0) >= 'a' && curKey.charAt(0) <= 'z') {// 第一个小写
							// Same first-letter upper-casing as for plain values: items becomes
							// Items, giving setItems.
							curKey = curKey.replaceFirst("[a-z]", new Character((char) (curKey.charAt(0) - 32)).toString());
						}
						// list.getClass() is ArrayList, so the setter must declare an ArrayList
						// parameter exactly; a List or Collection parameter is not found.
						Method method = entity.getClass().getDeclaredMethod("set" + curKey, list.getClass());
						method.setAccessible(true);
						method.invoke(entity, new Object[] { list });
					}
				} else { // 处理普通参数
					// Unmapped values go in toString form to a one-String setter, e.g. key
					// flightNo with value 123 calls setFlightNo("123").
					String curObjName = curObject.get(curKey).toString();
					// 处理当前接点上的同名值
					if (curObjName != null) {
						// 重新设置字段名
						if (curKey.charAt(0) >= 'a' && curKey.charAt(0) <= 'z') {// 第一个小写
							curKey = curKey.replaceFirst("[a-z]", new Character((char) (curKey.charAt(0) - 32)).toString());
						}
						Method method = entity.getClass().getDeclaredMethod("set" + curKey, String.class);
						method.setAccessible(true);
						method.invoke(entity, new Object[] { curObjName });
					}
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
				// Any failure on one key is printed and the loop continues with the remaining
				// keys.
				e.printStackTrace();
			}
		}
	}

	/*
	 * 为子类节点设置实体类列表
	 */
	private HashMap<String, Class<? extends Object>> insetClassMap;

	/*
	 * 所有子类必须要实现此方法, 节点为空的子类可以返回null
	 */
	protected abstract T getNewEntity();
}
