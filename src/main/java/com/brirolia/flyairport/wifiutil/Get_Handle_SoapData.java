/*
 * Contract used by Handle_SoapData: getSoapData runs the blocking request, and getParser_Result
 * receives the non-null result.
 */
package com.brirolia.flyairport.wifiutil;

import java.util.Map;

public interface Get_Handle_SoapData {
	
	/**
	 * 获取网络数据
	 * @return
	 */
	Map<String, Object> getSoapData();
	
	/**
	 * 如果网络状态正常且有返回结果，
	 * 调用这个方法，可以进行实例化对象，或者回调
	 * @param parserContent
	 */
	Map<String, Object> getParser_Result(Object parserContent);
}
