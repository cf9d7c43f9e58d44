/*
 * Builds a new Apache HttpClient that uses one timeout for every phase and has redirects turned
 * off at both the request and the client level.
 */
package com.brirolia.flyairport.wifiutil;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * 门户检测用的HttpClient：每次调用一个新客户端，不自动跟随跳转（302由调用者自己读取）。
 */
public class CustomerHttpClient {

	public static HttpClient getHttpClient(int timeout) {
		// timeout, in milliseconds, limits connecting, each socket read, and the wait for a
		// connection from the manager.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeout)
				.setSocketTimeout(timeout).setConnectionRequestTimeout(timeout)
				.setRedirectsEnabled(false).build();
		// BasicHttpClientConnectionManager holds a single connection, and only the http scheme is
		// registered, so an https URL cannot be connected.
		return HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.disableRedirectHandling().setDefaultRequestConfig(config).build();
	}
}
