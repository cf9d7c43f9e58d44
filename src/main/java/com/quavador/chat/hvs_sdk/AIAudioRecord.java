/*
 * Captures microphone audio on a background thread and hands it to one AIRecordListener. start()
 * takes the shared AudioRecord from AIAudioUtil and starts it. It then asks the listener whether
 * the session may begin, and only then launches the reader thread that runs processRecord. stop()
 * halts the recorder, which ends that loop so it reports onRecordStopped, and release() frees the
 * shared recorder. stop() and each buffer delivery both hold recordStateLock, so they cannot
 * interleave.
 */
package com.quavador.chat.hvs_sdk;

import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

public class AIAudioRecord {
	private AIRecordListener aiRecordListener;
	private String TAG = AIAudioRecord.class.toString();
	private AudioRecord recorder = null;
	private Object recordStateLock = new Object();
	private AIAudioUtil audioUtil;

	public AIAudioRecord() {
		audioUtil = AIAudioUtil.getAIAudioUtilInstance();
	}

	/**
	 * 启动录音
	 * 
	 * @param env
	 *            引擎编码
	 * @param useVad
	 *            是否启动静音检测
	 * @return
	 */
	public synchronized boolean start(String env, boolean useVad) {
		Log.i(TAG, "start AIAudioRecord");
		recorder = AIAudioUtil.getAudioRecordInstance();
		try {
			recorder.startRecording();
			if (this.isRecording()) {
				// A listener that refuses the session, such as AIRecordImpl on a non-zero engine
				// start result, gets the recorder stopped at once, and no reader thread is
				// started.
				if (aiRecordListener != null && !aiRecordListener.onRecordStarted(env, useVad)) {
					recorder.stop();
					return false;
				}
				Thread t = new Thread() {
					@Override
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
						processRecord();
					}
				};
				t.start();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// Any exception from startRecording or from the listener is swallowed and reported only as
		// false.
		return false;
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (recorder != null) {
			try {
				synchronized (recordStateLock) {
					if (this.isRecording()) {
						recorder.stop();
						Log.i(TAG, "stop AIAudioRecord");
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * 释放录音对象
	 */
	public void release() {
		if (recorder != null) {
			AIAudioUtil.releaseAudioRecord();
			recorder = null;
		}
	}

	/**
	 * 处理录音数据
	 */
	private void processRecord() {
		int useReadBufferSize = AIAudioUtil.getMinBufferSize();
		byte buffer[] = new byte[useReadBufferSize];
		int recordingLength = 0;
		int i = 0;
		try {
			while (true) {
				// If release() clears recorder while the loop runs, it returns here without
				// calling onRecordStopped.
				if (recorder == null) {
					return;
				}
				try {
					recordingLength = recorder.read(buffer, 0, useReadBufferSize);
				} catch (Exception e) {
				}

				// 录音已停止时，最多再读取一次剩余数据
				if (!isRecording()) {
					Log.i(TAG, "flag:" + i + "  readSize:" + recordingLength);
					// After recording stops, the loop ends on a read of 0 bytes or on the second
					// read after the stop: i is 0 on the first pass, so 0 >= 1 fails and i becomes
					// 1; the next pass breaks.
					if (recordingLength == 0 || i++ >= 1) {
						break;
					}
				}
				synchronized (recordStateLock) {
					// isRecording is checked again under the lock stop() takes, so no buffer
					// reaches the listener after stop() has stopped the recorder.
					if (aiRecordListener != null && isRecording()) {
						aiRecordListener.onBufferReceived(buffer, recordingLength);
					}
				}
			}

			if (aiRecordListener != null) {
				aiRecordListener.onRecordStopped();
			}
			return;
		} catch (Exception e) {
			if (aiRecordListener != null) {
				aiRecordListener.onException(new RuntimeException("录音异常停止"));
			}
			e.printStackTrace();
		}
	}

	/**
	 * 判断录音状态
	 * 
	 * @return
	 */
	private boolean isRecording() {
		return recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	/**
	 * 设置AIRecordListener
	 * 
	 * @param aiRecordListener
	 */
	public void setAIRecordListener(AIRecordListener aiRecordListener) {
		this.aiRecordListener = aiRecordListener;
	}

	/**
	 * 设置音频采样率，注意采样率取值，一般都是用8k和16k。该方法请在初始化引擎之前调用
	 * 
	 * @param sampleRateInHZ
	 *            采样率
	 */
	public void setSampleRateInHZ(int sampleRateInHZ) {
		audioUtil.setSampleRateInHZ(sampleRateInHZ);
	}
}
