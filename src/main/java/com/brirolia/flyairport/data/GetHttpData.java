package com.brirolia.flyairport.data;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * The lowest data_model
 */
public class GetHttpData {

	/**
	 * Connection and read timeout in milliseconds for each attempt. With RETRY_COUNT 3, a host
	 * that never answers holds a call for about 3 × 8000 = 24000 ms.
	 */
	public final static int TIME_OUT = 8000;
	public final static int RETRY_COUNT = 3;
	public final static long RETRY_TIME = 1000;
	private static final String WEB_URL = "https://service.example/flyairport";

	/** The server address: the setting flyairport.web_url, else WEB_URL. */
	private static String webUrl() {
		return System.getProperty("flyairport.web_url", WEB_URL);
	}
	/**
	 * Pause in milliseconds after each UnknownHostException.
	 */
	private static final int TIMEOUT_DELAY = 1000;

	public static Map<String, Object> doget(String funcVal,
			LinkedHashMap<String, Object> parmas) {
		StringBuilder url = new StringBuilder(webUrl() + funcVal);
		// A null map sends no query. An empty map leaves a trailing "?". Values are written as
		// their String.valueOf text, URL-encoded as UTF-8.
		if (parmas != null) {
			url.append("?");
			Iterator<String> iter = parmas.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				url.append(key).append("=").append(Uri.encode(String.valueOf(parmas.get(key))));
				if (iter.hasNext()) {
					url.append("&");
				}
			}
		}
		HttpGet httpGet = new HttpGet(url.toString());
		return handleRequest(httpGet);
	}

	public static Map<String, Object> dopost(String funcVal,
			LinkedHashMap<String, Object> parmas) {
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		if (parmas != null) {
			Set<String> keys = parmas.keySet();
			for (Iterator<String> i = keys.iterator(); i.hasNext();) {
				String key = i.next();
				// Every value must be non-null, since toString is called on it.
				pairs.add(new BasicNameValuePair(key, parmas.get(key).toString()));
			}
		}
		HttpPost httpPost = new HttpPost(webUrl() + funcVal);
		Map<String, Object> map = null;
		try {
			// utf-8 is supported on every Java platform, so the null return below is not expected
			// in practice.
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "utf-8");
			httpPost.setEntity(p_entity);
			map = handleRequest(httpPost);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 根据请求的结果，采取相应的动作
	 * 
	 * @param request
	 * @return 根据请求，返回相应的加载结果
	 */
	private static Map<String, Object> handleRequest(HttpUriRequest request) {
		int returnCode = 1;
		int iQueryCount = 1;
		boolean getDataSuccess = false;
		// The loop is left through the return on the first attempt without an IOException. Other
		// exceptions go straight to the caller.
		while (iQueryCount <= RETRY_COUNT && getDataSuccess == false) {
			try {
				Map<String, Object> dataMap = doRequest(request);
				if (!dataMap.containsKey("key_network_state"))
					dataMap.put("key_network_state", "network_ok");
				return dataMap;
			} catch (IOException e) {
				e.printStackTrace();
				if (e instanceof UnknownHostException) {
					// 无法连接网络，网络断开
					// 休眠一段时间以后再尝试连接
					try {
						Thread.sleep(TIMEOUT_DELAY);
					} catch (InterruptedException e1) {
					}
					// returnCode is set only on the third attempt, so the result reflects that
					// attempt's failure type alone.
					if (iQueryCount == RETRY_COUNT) {
						returnCode = -3;
					}
				} else if (e instanceof SocketTimeoutException) {
					// 超时
					if (iQueryCount == RETRY_COUNT) {
						returnCode = -2; // 重试了3次，连接超时，返回-2
					}
				}
			}
			iQueryCount++;
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		switch (returnCode) {
		case -3:
			// 无法连接网络，网络断开
			dataMap.put("key_network_state", "network_unknown");
			break;

		case -2:
			// 超时
			dataMap.put("key_network_state", "network_timeout");
			break;

		// Reached with returnCode 1, when the last failure was neither an unknown host nor a
		// timeout.
		default:
			dataMap.put("key_network_state", "network_unreachable");
            break;
		}
		return dataMap;
	}

	private static Map<String, Object> doRequest(HttpUriRequest request)
			throws IllegalStateException, IOException {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		// A new client is made for each attempt, with the same connection and read timeout.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, TIME_OUT);
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, TIME_OUT);
		HttpResponse response = httpClient.execute(request);
		int statusCode = response.getStatusLine().getStatusCode();
		// Only a 200 status reads the body into key_data_result.
		if (statusCode == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			InputStream dataStream = entity.getContent();
			String resultData = convertStreamToString(dataStream);
			dataMap.put("key_data_result", resultData);
		} else {
			dataMap.put("key_network_state", CommonVariable.ERROR_SERVER_CODE_NOT_200);
		}
		return dataMap;
	}

	private static String convertStreamToString(InputStream is) throws IOException {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine drops line breaks, so a multi-line body comes back joined into one line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			// A read error fails the attempt, so a cut-off body is never taken as the answer.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
