/*
 * Connects the recorder to the WtkHvs speech engine. As the AIRecordListener, it starts an engine
 * session with each recording, feeds every captured buffer to it and stops it at the end. When a
 * save file is set, it also writes the same audio to a WAV through AIAudioUtil. newHVS must run
 * first: it prepares the VAD model file, creates the engine handle kept in hvs, and starts a
 * daemon thread that turns engine messages into OnHVSResultListener calls until releaseHVS sets
 * released.
 */
package com.quavador.chat.hvs_sdk;

import android.content.Context;

import com.quavador.hvs.WtkHvs;
import com.quavador.hvs.WtkHvsMsg;
import com.brirolia.flyairport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AIRecordImpl implements AIRecordListener {
	private Context mContext;
	private static final String VAD_BIN = "vad.0.4";
	private File vadBinFile;

	private long hvs;
	private volatile boolean released = false;
	/**
	 * Key/value pairs passed to startHvs; index 5 holds the env value, set on each start, and
	 * index 7 the res value, set by newHVS.
	 */
	Object[] paramAudio = {"coreType", "cn.dlg.ita", "dlgType", "1", "env", null, "res", "jfkl"};
	private HVSCloudITA.OnHVSResultListener mOnHVSResultListener;
	private File saveAudioFile;
	private AIAudioUtil audioUtil;

	/**
	 * 设置保存录音文件路径
	 * 
	 * @param audioFile
	 *            当前音频文件数据
	 */
	public void setSaveAudioFile(File audioFile) {
		this.saveAudioFile = audioFile;
	}

	public File getSaveAudioFile() {
		return saveAudioFile;
	}

	public AIRecordImpl(Context context, HVSCloudITA.OnHVSResultListener listener) {
		audioUtil = AIAudioUtil.getAIAudioUtilInstance();
		this.mContext = context;
		this.mOnHVSResultListener = listener;
	}

	public void newHVS() {
		try {
			File baseDir = new File(mContext.getApplicationInfo().dataDir, "quavador");
			if (!baseDir.exists()) {
				baseDir.mkdirs();
			}

			vadBinFile = new File(baseDir, VAD_BIN);
			// The model is copied out of the app assets only when absent; if opening the asset
			// fails, the method returns before any engine is created.
			if (!vadBinFile.exists()) {
				try {
					copyInputStreamToFile(mContext.getAssets().open(VAD_BIN), vadBinFile);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String key = mContext.getResources().getString(R.string.app_name);
		hvs = WtkHvs.newHvs(HVSCloudITA.SERVERAddress, key, vadBinFile.getAbsolutePath());
		paramAudio[7] = mContext.getResources().getString(R.string.res);

		// The loop ends once releaseHVS has run; deleteHvs wakes a getHvsMsg that is waiting.
		Thread poll = new Thread(new Runnable() {

			@Override
			public void run() {
				while (!released) {

					WtkHvsMsg mWtkHvsMsg = WtkHvs.getHvsMsg(hvs);
					// Each message type maps to one listener callback; unknown types are ignored
					// and the loop waits for the next message.
					switch (mWtkHvsMsg.getMsgType()) {
						case WtkHvsMsg.CB_TYPE_CONN_ERR:
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onInit(WtkHvsMsg.CB_TYPE_CONN_ERR);
							}
							break;
						case WtkHvsMsg.CB_TYPE_CONN_ING:
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onInit(WtkHvsMsg.CB_TYPE_CONN_ING);
							}
							break;
						case WtkHvsMsg.CB_TYPE_CONN_OK:
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onInit(WtkHvsMsg.CB_TYPE_CONN_OK);
							}
							break;
						case WtkHvsMsg.CB_TYPE_RESP_OK:// 数据
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onResults(mWtkHvsMsg.getMsgStr());
							}
							break;
						case WtkHvsMsg.CB_TYPE_RESP_ERR:// 错误
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onError(mWtkHvsMsg.getMsgStr());
							}
							break;
						case WtkHvsMsg.CB_TYPE_TIMEOUT:// 超时
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onTimeOut(mWtkHvsMsg.getMsgStr());
							}
							break;
						case WtkHvsMsg.CB_TYPE_VADEND:// 静音检测到尾点
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onEndOfSpeech();
							}
							break;
						case WtkHvsMsg.CB_TYPE_VOLUME:// 音量信息
							if (mOnHVSResultListener != null) {
								mOnHVSResultListener.onRmsChanged(mWtkHvsMsg.getValue());
							}
							break;
						default:
							break;
					}
				}
			}
		});
		// As a daemon thread it does not keep the process alive if releaseHVS is never called.
		poll.setDaemon(true);
		poll.start();
	}

	/**
	 * 取消本次会话，调用该函数，将不在返回本次会话的识别结果
	 */
	public void cancel() {
		WtkHvs.resetHvs(hvs);
	}

	
	@Override
	public boolean onRecordStarted(String env, boolean useVad) {
		this.paramAudio[5] = env;

		// The engine session starts before the WAV file is opened, and a non-zero startHvs result
		// makes AIAudioRecord stop recording.
		int result = WtkHvs.startHvs(hvs, useVad, paramAudio);

		if (saveAudioFile != null) {
			try {
				audioUtil.openWav(saveAudioFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result == 0;
	}

	@Override
	public void onBufferReceived(byte[] buffer, int readSize) {
		// Only the readSize valid bytes are copied for the engine and the WAV file.
		byte[] readBuffer = new byte[readSize];
		System.arraycopy(buffer, 0, readBuffer, 0, readSize);
		WtkHvs.feedHvs(hvs, readBuffer, readSize);
		if (saveAudioFile != null) {
			try {
				audioUtil.writeWavData(readBuffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onRecordStopped() {
		// The engine session is stopped first; closeWav then writes the final sizes into the WAV
		// header.
		int result = WtkHvs.stopHvs(hvs);
		if (saveAudioFile != null) {

			try {
				audioUtil.closeWav();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result == 0;

	}

	@Override
	public void onException(Exception e) {
		// A reader failure is handled like a normal stop, ending the engine session and closing
		// the WAV file.
		onRecordStopped();

	}

	/**
	 * 释放引擎
	 */
	public void releaseHVS() {
		// Set before deleteHvs so the poll loop sees it once the waiting getHvsMsg returns.
		released = true;
		System.out.println(WtkHvs.deleteHvs(hvs) + "-------------");
	}

	private static void copyInputStreamToFile(InputStream in, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int count = 0;
			// Copies in 8 KB chunks until read returns 0 or -1; errors are printed rather than
			// thrown, and both streams are closed in finally.
			while ((count = in.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e2) {
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
