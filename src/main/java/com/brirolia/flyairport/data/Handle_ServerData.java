/*
 * Runs a Get_Handle_Data request off the calling thread and reports only an int state code. The
 * public handle_data starts a thread that calls getData, checks key_network_state, calls
 * parseResult on the body when the state is network_ok, and sends the handler a Message whose what
 * field is that code.
 */
package com.brirolia.flyairport.data;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * The second layer
 * Fetches remote data through Get_Handle_Data.getData() on a background thread,
 * parses it and sends the resulting state code to the handler.
 */
public class Handle_ServerData {

	private static class GetDataThread extends Thread {
		private Handler handler;
		private Get_Handle_Data request;
		public GetDataThread(Handler handler, Get_Handle_Data request) {
			this.handler = handler;
			this.request = request;
		}
		@Override
		public void run() {
			int stateCode = CommonVariable.ERROR_CODE_NETWORK_UNKNOWN;
			try {
				stateCode = handle_data(request);
			} catch (Exception e) {
				// -5 marks any exception from getData or parseResult, for example a null map or a
				// map with no key_network_state entry, where the equals call throws.
				stateCode = -5;
				e.printStackTrace();
			}
			Message message = handler.obtainMessage();
			message.what = stateCode;
			this.handler.sendMessage(message);
		}
	}

	public static void handle_data(Handler mHandler, Get_Handle_Data request){
		new GetDataThread(mHandler, request).start();
	}

	private static int handle_data(Get_Handle_Data request) throws Exception{
		// Stays the result for network_unknown and for any state text not matched below.
		int stateCode = CommonVariable.ERROR_CODE_NETWORK_UNKNOWN;
		Map<String, Object> dataMap = request.getData();
		Object network_state = dataMap.get("key_network_state");
		if (network_state.equals("network_ok")) {
			if (dataMap.get("key_data_result") != null) {
				Object parse_content = dataMap.get("key_data_result");
				@SuppressWarnings("unused")
				Map<String, Object> rMap = request.parseResult(parse_content.toString());
				stateCode = CommonVariable.RECEIVE_SERVER_DATA_SUCCESS;
			}else{
				// A network_ok map with no body gives this code, and parseResult is not called.
				stateCode = CommonVariable.ERROR_CODE_NO_RESPONSE;
			}
		} else if (network_state.equals("network_unknown")) {
			//无网络
		} else if (network_state.equals("network_timeout")) {
			stateCode = CommonVariable.ERROR_CODE_NETWORK_TIMEOUT;
		} else if (network_state.equals("network_unreachable")) {
			stateCode = CommonVariable.ERROR_CODE_NETWORK_UNREACHABLE;
		}else if (network_state.equals(CommonVariable.ERROR_SERVER_CODE_NOT_200)) {
			// doRequest stores this constant boxed in the map, so equals matches it here and the
			// same number becomes the state code.
			stateCode = CommonVariable.ERROR_SERVER_CODE_NOT_200;
		}
		return stateCode;
	}
}
