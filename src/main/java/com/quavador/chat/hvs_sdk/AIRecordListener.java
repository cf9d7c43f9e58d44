package com.quavador.chat.hvs_sdk;

/** 录音状态监听器，请参考 {@link AIAudioRecord} */
public interface AIRecordListener {
	/**
	 * 实时返回录音音频流数据
	 * 
	 * @param buffer
	 * @param size
	 */
	public void onBufferReceived(byte[] buffer, int size);

	/**
	 * 返回录音开始事件。
	 * 
	 * @param env
	 * @param useVad
	 */
	public boolean onRecordStarted(String env, boolean useVad);

	/**
	 * 返回录音结束事件。
	 */
	public boolean onRecordStopped();

	/**
	 * 录音异常停止事件
	 * 
	 * @param e
	 *            异常信息
	 */
	public void onException(Exception e);
}
