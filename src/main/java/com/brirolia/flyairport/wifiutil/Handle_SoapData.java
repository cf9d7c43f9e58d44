/*
 * Runs a Get_Handle_SoapData request on a new thread and reports one int code to a Handler.
 * handleNetwrokData calls getSoapData and maps its NETWORK_STATE string to a POCommon code. On
 * success it also passes the result to getParser_Result, all on the worker thread. GetDataThread
 * then sends the code as msg.what.
 */
package com.brirolia.flyairport.wifiutil;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class Handle_SoapData {
	
	public static void handle_data(Handler handler, Get_Handle_SoapData getHanleSoapData) {
		new GetDataThread(handler, getHanleSoapData).start();
	}
	
	/**
	 * 处理网络异常
	 */
	private static int handleNetwrokData(Get_Handle_SoapData getHanleSoapData) throws Exception {
		// A state that matches none of the checks below keeps this value.
		int result = POCommon.ERROR_CODE_NETWORK_UNKNOWN;
		Map<String, Object> soap_Data = getHanleSoapData.getSoapData();
		// 网络状态的判断
		String network_state = (String) soap_Data
				.get(POCommon.NETWORK_STATE);
		if (network_state.equals(POCommon.NETWORK_OK)) {
			// A NETWORK_OK map with a null result yields ERROR_CODE_NO_RESPONSE (0) and skips
			// getParser_Result.
			if (soap_Data.get(POCommon.KEY_SOAP_DATA_RESULT) != null) {
				Object parse_content = soap_Data
						.get(POCommon.KEY_SOAP_DATA_RESULT);
				result = POCommon.SOAP_DATA_SUCCESS;
				getHanleSoapData.getParser_Result(parse_content);
			} else {
				result = POCommon.ERROR_CODE_NO_RESPONSE;
			}
			return result;
		}
		if (network_state.equals(POCommon.NETWORK_UNKNOWN)) {
			result = POCommon.ERROR_CODE_NETWORK_UNKNOWN;
			// 当前网络状态不可用
		} else if (network_state.equals(POCommon.NETWORK_TIMEOUT)) {
			result = POCommon.ERROR_CODE_NETWORK_TIMEOUT;
			/// 连接超时
		} else if (network_state.equals(POCommon.NETWORK_UNREACHABLE)) {
			result = POCommon.ERROR_CODE_NETWORK_UNREACHABLE;
			// 当前网络不可用
		} else if (network_state.equals(POCommon.NETWORK_XML_PARSER_ERROR)) {
			result = POCommon.ERROR_CODE_NETWORK_XML_PARSER_ERROR;
		}
		return result;
	}
	
	/**
	 * 子线程获取数据
	 */
	private static class GetDataThread extends Thread {
		
		private Handler handler;
		private Get_Handle_SoapData hanleSoapData;
		
		public GetDataThread(Handler handler, Get_Handle_SoapData hanleSoapData) {
			this.handler = handler;
			this.hanleSoapData = hanleSoapData;
		}

		@Override
		public void run() {
			int data_result;
			try {
				data_result = handleNetwrokData(hanleSoapData);
			} catch (Exception e) {
				// 处理过程中出现异常
				data_result = -5;
				e.printStackTrace();
			}
			// The message is delivered on the handler's own thread, where its handleMessage reads
			// msg.what.
			Message msg = handler.obtainMessage();
			msg.what = data_result;
			handler.sendMessage(msg);
		}
	}

}
