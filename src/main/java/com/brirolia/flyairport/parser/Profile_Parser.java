/*
 * Parses a profile response and, on code 000000, collects the token and fills an AppUpdateEntity
 * from the version object. It then writes the per-item update times from updateList to the
 * database, and only after that stores token and version in the result map. The database write
 * happens inside parsing, which is why the method needs a Context.
 */
package com.brirolia.flyairport.parser;

import android.content.Context;

import com.brirolia.flyairport.database.DataBase_ServerData_Update;
import com.brirolia.flyairport.entity.AppUpdateEntity;
import com.brirolia.flyairport.entity.SetEntityValue_By_Reflect;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile Json数据解析器
 * 
 */
public class Profile_Parser {

	// 返回信息的预处理Map
	private Map<String, Object> rspMap = new HashMap<String, Object>();

	// 响应码相关
	private final String RSPCODE = "rspCode";
	private final String RSPMSG = "rspMsg";

	// Profile返回相关的Node
	public static final String TOKEN = "token";
	public static final String VERSION = "version";
	private final String UPDATE = "updateList";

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
			JSONObject rspObject = new JSONObject(parseString);

			// 解析并封装基本响应信息
			String code = rspObject.getString(RSPCODE);
			String msg = rspObject.getString(RSPMSG);
			rspMap.put("key_response_code", code);
			rspMap.put("key_response_msg", msg);
			// 根据返回码的内容来执行相应的操作
			if (code.equals("000000")) {
				// A missing token, version or updateList throws before the database write and
				// leaves no key_response_data.
				String token = rspObject.getString(TOKEN);

				HashMap<String, Object> rspData = new HashMap<String, Object>();
				rspData.put(TOKEN, token);

				// 解析应用数据
				JSONObject versionJSON = rspObject.getJSONObject(VERSION);
				AppUpdateEntity entity = new AppUpdateEntity();
				SetEntityValue_By_Reflect.setEntityValue(versionJSON, entity);

				rspData.put(VERSION, entity);

				// 读取各项数据的更新时间并写入数据库
				JSONObject jsonObject = rspObject.getJSONObject(UPDATE);
				Iterator<String> iterator = jsonObject.keys();
				// LinkedHashMap keeps keys in the order the iterator returns them; each value must
				// read as a long or the whole parse ends in error.
				LinkedHashMap<String, Long> updateMap = new LinkedHashMap<String, Long>();
				while (iterator.hasNext()) {
					String orderKey = iterator.next();
					Long value = jsonObject.getLong(orderKey);
					updateMap.put(orderKey, value);
				}

				// The database helper is created and closed within this call, after every update
				// time has been read.
				DataBase_ServerData_Update serverData = new DataBase_ServerData_Update(context);
				serverData.updateInfo(updateMap);
				serverData.close();

				// 存放Profile数据
				rspMap.put("key_response_data", rspData);
			}

			rspMap.put("key_parse_result", "success");
		} catch (JSONException e) {
			e.printStackTrace();
			rspMap.put("key_parse_result", "error");
		}

		return rspMap;
	}
}
