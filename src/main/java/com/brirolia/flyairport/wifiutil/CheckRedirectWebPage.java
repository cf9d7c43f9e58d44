/*
 * Fetches one URL on a worker thread and reports the outcome through abstract callbacks on the
 * thread that built the object. start() launches ChildThread, which creates mChildHandler on its
 * own Looper and then tells mMainHandler it is ready. Only then does the main handler ask the
 * child to fetch, so mChildHandler is always set before it is used. The child runs a GET, or a
 * POST when an entity was given, and posts the response or an error back. The main handler then
 * stops the child Looper and picks a callback from the status code.
 */
package com.brirolia.flyairport.wifiutil;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class CheckRedirectWebPage {
	
	private static final int MSG_START_GET_WEBPAGE = 1;
	private static final int MSG_FETCH_COMPLETE = 2;
	private static final int MSG_CHILD_READAY = 3;
	private static final int MSG_CONNECTION_ERROR = 4;
	
	Handler mChildHandler;
	Handler mMainHandler;
	
	HttpEntity mEntity;
	String url;
	
	public CheckRedirectWebPage(String url, HttpEntity entity) {
		this.url = url;
		mEntity = entity;
		
		/**
		 * 从子线程中传来信息
		 */
		mMainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CHILD_READAY:
					Message sendMsg = mChildHandler.obtainMessage();
					sendMsg.what = MSG_START_GET_WEBPAGE;
					mChildHandler.sendMessage(sendMsg);
					break;
				case MSG_FETCH_COMPLETE:
					// Quitting ends Looper.loop() in ChildThread, so the worker thread exits after
					// this single fetch.
					mChildHandler.getLooper().quit();
					HttpResponse response = (HttpResponse) msg.obj;
					StatusLine statusLine = response.getStatusLine();
					HttpEntity dataEntity = response.getEntity();
					int status = statusLine.getStatusCode();

					// Only 200 and 302 count as answers; any other status, e.g. 404 or 301, is
					// reported through onConnectionError.
					if (status == HttpStatus.SC_OK || status ==  HttpStatus.SC_MOVED_TEMPORARILY) {
						if(status == HttpStatus.SC_MOVED_TEMPORARILY) {
							String redirectUrl = "";
							Header[]headers = response.getHeaders("Location");
							if(headers != null && headers.length != 0) {
								// 取最后一个Location头作为跳转地址
								redirectUrl = headers[headers.length -1].getValue();
								onRedirectURL(redirectUrl);
							}
						}else{
							try {
								// The entity was buffered on the worker thread, so reading it here
								// does not wait on the network.
								String result = EntityUtils.toString(dataEntity);
								onCheckResult(result);
							} catch (ParseException e) {
								e.printStackTrace();
								onParseError();
							} catch (IOException e) {
								e.printStackTrace();
								onConnectionError();
							}
						}
					} else {
						onConnectionError();
					}
					break;
				case MSG_CONNECTION_ERROR:
					mChildHandler.getLooper().quit();
					onConnectionError();
					break;
				default:
					break;
				}
			}
		};
	}
	
	public CheckRedirectWebPage(String url) {
		this(url, null);
	}
	
	/**
	 * 开始工作，抓取网页
	 */
	public void start() {
		new ChildThread().start();
	}
	
	/**
	 * 用以抓取所需要的网页
	 */
	private void getWebPageCommon(HttpUriRequest req) {
		Message msg = mMainHandler.obtainMessage();
		HttpClient client = CustomerHttpClient.getHttpClient(10000);
		HttpResponse reValue = null;
		InputStream is = null;
		try {
			reValue = client.execute(req);
			if (reValue.getEntity() != null) {
				// Buffering reads the body while still on the worker thread, before the response
				// is handed to the main thread.
				reValue.setEntity(new BufferedHttpEntity(reValue.getEntity()));
			}
			msg.what = MSG_FETCH_COMPLETE;
			msg.obj = reValue;
			mMainHandler.sendMessage(msg);

		} catch (ClientProtocolException e) {
			// HttpClient本身出来的异常，使用这个异常来捕获 ClientProtocolException
			msg.what = MSG_CONNECTION_ERROR;
			// Both failure paths send MSG_CONNECTION_ERROR, so the main handler quits the child
			// Looper in either case.
			mMainHandler.sendMessage(msg);

			e.printStackTrace();
		} catch (IOException e) {
			// 网络异常
			msg.what = MSG_CONNECTION_ERROR;
			mMainHandler.sendMessage(msg);

			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * get 获取网页
	 * @param URL
	 */
	public void getWebPage(String URL) {
		HttpGet req = new HttpGet(URL);
		getWebPageCommon(req);
	}

	/**
	 * post 获取网页
	 * @param entity
	 * @param URL
	 */
	public void getWebPage(HttpEntity entity, String URL) {
		HttpPost post = new HttpPost(URL);
		post.setEntity(entity);
		getWebPageCommon(post);
	}
	
	/**
	 * 网络链接异常
	 */
	public abstract void onConnectionError();
	
	/**
	 * 解析返回结果时出错
	 */
	public abstract void onParseError();
	
	/**
	 * 跳转链接
	 * @param url
	 */
	public abstract void onRedirectURL(String url);
	
	/**
	 * 抓取页面后，对页面内容的处理
	 * @param data 抓取的页面内容
	 */
	public abstract void onCheckResult(String data);
	
	/**
	 * 子线程使用Looper
	 */
	class ChildThread extends Thread {
		private static final String INNER_TAG = "Thread to fetch web page for checking wifi access";
		
		@Override
		public void run() {
			// prepare() must come before the Handler below is created, because a Handler built
			// with no Looper argument binds to the current thread's Looper.
			Looper.prepare();
			setName("ChildThreadWebPage");
				mChildHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case MSG_START_GET_WEBPAGE:
							// A null mEntity, as set by the one-argument constructor, selects GET;
							// any entity selects POST with it as the body.
							if (mEntity == null) {
								getWebPage(url);
								
							} else {
								getWebPage(mEntity, url);
							}
							break;
						default:
							break;
						}
					}
				};
			// Announcing readiness only after mChildHandler is assigned lets the main thread use
			// it without a null check.
			Message msg = mMainHandler.obtainMessage();
			msg.what = MSG_CHILD_READAY;
			mMainHandler.sendMessage(msg);
				
			// Blocks here handling messages until the main handler calls quit() on this Looper.
			Looper.loop();
		}
	}

}
