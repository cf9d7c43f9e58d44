/*
 * Base class for server data requests. process() passes this object to Handle_ServerData as both
 * the data source and the Handler for the result, and can show a progress dialog first. The result
 * comes back as a Message whose what code selects a hook method. On a success code, the map in
 * parse_Result, which a subclass fills in its parseResult, decides between onParseDataSuccess,
 * onResponseCodeError and onParseDataError. Every error hook shows a toast unless toastShow is
 * off, and subclasses may override any of them.
 */
package com.brirolia.flyairport.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brirolia.flyairport.R;

import java.util.Map;

/**
 * 数据请求处理基类
 * 
 */
public abstract class BaseDataHandler extends Handler implements
		Get_Handle_Data {
	protected Context mContext;// 当前的页面使用的Context
	/**
	 * It must contain KEY_DATA_PARSE_RESULT and, after a successful parse, KEY_RESPONSE_CODE
	 * before a success message is handled, because handleMessage calls methods on those looked-up
	 * strings.
	 */
	protected Map<String, Object> parse_Result;// 解析返回的数据
	protected boolean isShowProgress = true;// 是否使用进度条
	protected boolean is_progressing = false;// 是否正在处理
	protected ProgressDialog progressDialog;// 处理数据时的进度条
	/**
	 * A field, so it keeps its last value across requests; only the two-flag process overload
	 * changes it.
	 */
	private boolean toastShow = true;//是否使用Toast显示处理日志
	
	public BaseDataHandler(Context context, String progressMsg) {
		mContext = context;
		isShowProgress = true;
		// The dialog is created for every handler, even one that never shows it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(progressMsg);
		progressDialog.setOnCancelListener(cancelListener);
	}
	public BaseDataHandler(Context context) {
		this(context,context.getString(R.string.loading));
	}	
	
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
	};
	
	/**
	 * 是否正在处理
	 * 
	 */
	public boolean isProcess() {
		return this.is_progressing;
	}
	
	/**
	 * 处理数据
	 */
	public void process() {
		process(true);
	}
	
	/**
	 * 处理数据
	 * @param isShowProgress 是否显示进度条
	 */
	public void process(boolean isShowProgress) {
		// While a request is marked as running, no new one is started; the dialog is only made
		// non-cancelable.
		if (isProcess())
			progressDialog.setCancelable(false);
		else {
			progressDialog.setCancelable(true);
			// Remembered so that handleMessage cancels the dialog only when this call showed it.
			this.isShowProgress = isShowProgress;
			if (isShowProgress)
				progressDialog.show();
			Handle_ServerData.handle_data(this, this);
		}
	}
	
	/**
	 * 处理数据
	 * @param isShowProgress 是否显示进度条
	 * @param isShowToast 是否显示toast提示
	 */
	public void process(boolean isShowProgress,boolean isShowToast){
		process(isShowProgress);
		// Stored in a field, so it controls the toasts of results handled afterwards and stays in
		// force for later calls.
		toastShow = isShowToast;
	}

	/**
	 * 数据处理结果的回调方法
	 * 
	 */
	public void handleMessage(Message msg) {
		// Reset and dismiss before dispatching, for every outcome, so no error path leaves the
		// dialog up.
		is_progressing = false;
		if (isShowProgress)
			progressDialog.cancel();

		switch (msg.what) {

		case CommonVariable.ERROR_CODE_NETWORK_UNKNOWN:
			// 网络未知错误代码
			onNetworkUnknow();
			break;
		case CommonVariable.ERROR_CODE_NETWORK_TIMEOUT:
			onNetworkTimeout();
			break;
		case CommonVariable.ERROR_CODE_NETWORK_UNREACHABLE:
			// 网络错误
			onNetworkUnreachable();
			break;
		case CommonVariable.ERROR_SERVER_CODE_NOT_200:
			// 服务器返回错误
			onServerCodeNot200();
			break;
		case CommonVariable.RECEIVE_SERVER_DATA_SUCCESS:
			// 收到了服务器发回的数据
			String key = (String) parse_Result.get(CommonVariable.KEY_DATA_PARSE_RESULT);
			// Compared ignoring case, so "SUCCESS" also counts as a successful parse.
			if (key.equalsIgnoreCase(CommonVariable.DATA_PARSE_SUCCESS)) {
				
				// 解析数据成功，并且真实的返回数据成功
				String code = (String) parse_Result
						.get(CommonVariable.KEY_RESPONSE_CODE);
				// Example: code "000000" calls onParseDataSuccess, and the break skips
				// onResponseCodeError; any other code falls through to it.
				if (code.equals(CommonVariable.RESPONSE_CODE_SUCCESS)) {
					onParseDataSuccess();
					break;
				}

				// 解析数据成功，但是真实的返回数据不成功，直接输出错误信息

				onResponseCodeError();

			} else {
				// 解析数据失败
				onParseDataError();
			}
			break;
		default:
			// Any what value without a case lands here, e.g. ERROR_CODE_NO_RESPONSE (0).
			onUnknownError();
			break;
		}
	}

	/**
	 * 未知网络错误
	 * 
	 */
	protected void onNetworkUnknow() {
		if(toastShow)
			Toast.makeText(mContext, "网络未知，查看网络连接", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络超时
	 * 
	 */
	protected void onNetworkTimeout() {
		if(toastShow)
			Toast.makeText(mContext, "网络链接超时，请检查网络连接", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络不可达
	 * 
	 */
	protected void onNetworkUnreachable() {
		if(toastShow)
			Toast.makeText(mContext, "网络不可达,请检查网络连接", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 服务器的返回码不等于200
	 * 
	 */
	protected void onServerCodeNot200() {
		if(toastShow)
			Toast.makeText(mContext, "服务器返回代码错误", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 返回的错误不属于基类能处理的错误
	 * 
	 */
	protected void onUnknownError() {
		if(toastShow)
			Toast.makeText(mContext, "服务器返回错误", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 数据解析成功
	 */
	protected abstract void onParseDataSuccess();

	/**
	 * 数据解析失败,提示解析数据失败
	 */
	protected void onParseDataError() {
		if(toastShow)
			Toast.makeText(mContext, "解析数据失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 数据返回不成功,直接提示服务器返回的错误msg
	 * 
	 */
	protected void onResponseCodeError() {
		// Shows the server's own msg text from the parsed result, not a fixed message.
		String response_msg = (String) parse_Result.get(CommonVariable.KEY_RESPONSE_MSG);
		if(toastShow)
			Toast.makeText(mContext, response_msg, Toast.LENGTH_SHORT).show();
	}
}
