/*
 * Request contract: getData fetches the result map, parseResult reads its body.
 */
package com.brirolia.flyairport.data;

import java.util.Map;

public interface Get_Handle_Data {
	public Map<String, Object> getData();
	public Map<String, Object> parseResult(String result);
}
