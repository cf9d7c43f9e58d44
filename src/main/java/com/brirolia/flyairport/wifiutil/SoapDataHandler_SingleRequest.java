/*
 * Base for one-at-a-time SOAP requests that run on a worker thread and report back on this
 * Handler. process() shows a ProgressDialog and hands itself to Handle_SoapData as both the data
 * source and the reply target. handleMessage clears the busy flag, closes the dialog and calls one
 * hook per code. The default hooks show a toast; subclasses must implement onSoapDataSuccess and
 * the two Get_Handle_SoapData methods.
 */
package com.brirolia.flyairport.wifiutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brirolia.flyairport.R;

import java.util.Map;

/**
 * Created through Handler's no-argument constructor, so it must be built on a thread with a
 * Looper, and handleMessage runs there.
 */
public abstract class SoapDataHandler_SingleRequest extends Handler implements Get_Handle_SoapData {
	
	protected boolean  is_progressing = false;
	/**
	 * Filled by subclasses in getParser_Result on the worker thread before the success message is
	 * sent, then read in onSoapDataSuccess.
	 */
	protected Map<String, Object> parse_Result;
	protected ProgressDialog progressDialog;
	protected Context mContext;
	protected boolean isShowProgress = true;
	
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};
	
	public SoapDataHandler_SingleRequest(Context context, String progressMsg) {
		this.mContext = context;
		isShowProgress = true;
		progressDialog = new ProgressDialog(context);
		if(progressDialog!=null){
			progressDialog.setMessage(progressMsg);
			progressDialog.setOnCancelListener(cancelListener);
		}
	}
	
	public SoapDataHandler_SingleRequest(Context context) {
		this(context, context.getString(R.string.loading));
	}
	
	public boolean isProcess() {
		return is_progressing;
	}
	
	/**
	 * 处理网络数据信息
	 * @param isAlert
	 */
	public void process(boolean isAlert) {
		// The flag drops a second call while one is in flight; only handleMessage clears it.
		if(!is_progressing){
			is_progressing = true;
		// Stored so that handleMessage cancels the dialog only if this call showed it.
		this.isShowProgress = isAlert;
			if(isShowProgress){
				progressDialog.show();
			}
			Handle_SoapData.handle_data(this, this);
		}
	}

	@Override
	public void handleMessage(Message msg){
		is_progressing = false;
		if(isShowProgress){
			progressDialog.cancel();
		}
		switch (msg.what) {
		case POCommon.ERROR_CODE_NETWORK_TIMEOUT: // 连接超时
			onNetworkTimeout();
			break;
		case POCommon.ERROR_CODE_NETWORK_UNKNOWN:// 网络不可用
			onNetworkUnknow();
			break;
		case POCommon.SOAP_DATA_SUCCESS:// 查询成功
			onSoapDataSuccess();
			break;
		case POCommon.ERROR_CODE_NETWORK_UNREACHABLE:// 数据请求失败
			onNetworkUnreachable();
			break;
		case POCommon.ERROR_CODE_NETWORK_XML_PARSER_ERROR:// 网络请求解析错误
			onNetworkXmlParserError();
			break;
		// Also reached by ERROR_CODE_NO_RESPONSE and by the -5 that Handle_SoapData sends when an
		// exception occurs.
		default:
			onUnknownError();
		}
	}
	
	/**
	 *当查询结束后，会回调这个方法，在这个方法中进行相应的处理，可以进行实例化对象，或者回调 
	 */
	protected abstract void onSoapDataSuccess();
	/**
	 * 网络未知错误
	 */
	protected void onNetworkUnknow() {
		Toast.makeText(mContext, "网络未知，查看网络连接", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 网络超时错误
	 */
	protected void onNetworkTimeout() {
		Toast.makeText(mContext, "查询超时，请重新查询", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 网络不可到达
	 */
	protected void onNetworkUnreachable() {
		Toast.makeText(mContext, "网络不可达,请检查网络连接", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 网络接收xml解析错误
	 */
	protected void onNetworkXmlParserError() {
		Toast.makeText(mContext, "网络解析错误", Toast.LENGTH_SHORT).show();
	}
	/**
	 * 未知错误
	 */
	protected void onUnknownError() {
		Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
	}
}
