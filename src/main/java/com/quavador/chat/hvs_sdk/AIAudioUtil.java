/*
 * Keeps the microphone settings and the one shared AudioRecord in static fields, and writes
 * captured PCM into a WAV file. The recorder and the minimum buffer size are created lazily from
 * the current settings. openWav writes a 44-byte header with zero sizes, writeWavData appends raw
 * bytes, and closeWav patches both size fields from the final file length. The singleton instance
 * holds only the open WAV file; the sample rate it sets is static and shared.
 */
package com.quavador.chat.hvs_sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AIAudioUtil {
	private static AIAudioUtil mAIAudioUtil;
	private static int SAMPLE_RATE_16K = 16000;// 16K采样率
	private static int SAMPLE_RATE_8K = 8000;// 8K采样率

	private static int sampleRateInHZ = SAMPLE_RATE_16K;// 设置默认采样率
	private static int channelConfig = 1;
	private static int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private static AudioRecord aiRecord = null;

	/**
	 * Cached after the first positive result from AudioRecord.getMinBufferSize, so a sample rate
	 * set later does not change it.
	 */
	static int minbuffer = 0;// 最小缓存区
	private RandomAccessFile wavFile = null;

	private AIAudioUtil() {
	}

	public static AIAudioUtil getAIAudioUtilInstance() {
		if (mAIAudioUtil == null) {
			mAIAudioUtil = new AIAudioUtil();

		}
		return mAIAudioUtil;
	}

	/**
	 * 设置音频采样率，注意采样率取值，一般都是用8k和16k。该方法请在初始化引擎之前调用
	 * 
	 * @param rate
	 *            采样率
	 */
	public void setSampleRateInHZ(int rate) {
		sampleRateInHZ = rate;
	}

	/**
	 * 获取录音对象AudioRecord */
	// 创建录音对象
	public static AudioRecord getAudioRecordInstance() {
		if (aiRecord == null) {
			// Created on first use and again only after releaseAudioRecord, so a rate change reaches
			// it only then.
			aiRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHZ, channelConfig, audioEncoding, getMinBufferSize());
		}
		return aiRecord;
	}

	/**
	 * 释放录音对象，下次 getAudioRecordInstance 重新创建
	 */
	public static void releaseAudioRecord() {
		if (aiRecord != null) {
			aiRecord.release();
			aiRecord = null;
		}
	}

	/**
	 * 获取最小缓存大小
	 */
	// 创建缓存大小.
	public static int getMinBufferSize() {
		if (minbuffer <= 0) {
			minbuffer = AudioRecord.getMinBufferSize(sampleRateInHZ, channelConfig, audioEncoding);
		}
		return minbuffer;
	}

	/**
	 * 打开wav文件

	 */
	public synchronized void openWav(File audioFile) throws IOException {
		// Closing first patches the sizes of any WAV still open before the field is replaced.
		closeWav();
		File wavDir = audioFile.getParentFile();
		// If a regular file occupies the parent path, it is deleted and replaced by a directory.
		if (wavDir.exists()) {
			if (wavDir.isFile()) {
				wavDir.delete();
				wavDir.mkdirs();
			}
		} else {
			wavDir.mkdirs();
		}
		wavFile = new RandomAccessFile(audioFile, "rw");
		writeWavHeader();
	}

	private void writeWavHeader() throws IOException {

		int srate = sampleRateInHZ;// 采样率
		int channels = AIAudioUtil.channelConfig;// 声道数
		// Used as bytes per sample: ENCODING_PCM_16BIT is 2, so at 16000 Hz with one channel
		// byteRate is 2 * 16000 * 1 = 32000, BlockAlign 2 and BitsPerSample 16.
		int bytesPerSample = AIAudioUtil.audioEncoding;

		int byteRate = bytesPerSample * srate * channels;

		wavFile.writeBytes("RIFF");
		// RandomAccessFile writes big-endian, so every field except these zero placeholders is
		// byte-reversed into the little-endian order WAV uses.
		wavFile.writeInt(0); //ChunkSize
		wavFile.writeBytes("WAVE");
		wavFile.writeBytes("fmt ");
		wavFile.writeInt(Integer.reverseBytes(16));// Subchunk1Size
		wavFile.writeShort(Short.reverseBytes((short) 1));// AudioFormat,
															// PCM = 1
		wavFile.writeShort(Short.reverseBytes((short) channels));// NumChannels
																	// mono = 1,
																	// stereo =
																	// 2
		wavFile.writeInt(Integer.reverseBytes(srate)); // SampleRate

		wavFile.writeInt(Integer.reverseBytes(byteRate));
		wavFile.writeShort(Short.reverseBytes((short) (bytesPerSample * channels))); // BlockAlign
		wavFile.writeShort(Short.reverseBytes((short) (bytesPerSample * channels * 8))); // BitsPerSample
		wavFile.writeBytes("data");
		wavFile.writeInt(0); // Subchunk2Size

	}

	public void writeWavData(byte[] buffer) {
		if (wavFile != null) {
			try {
				// A write failure closes the file, keeping what was written and patching its
				// sizes.
				wavFile.write(buffer, 0, buffer.length);
			} catch (Exception e) {
				e.printStackTrace();
				closeWav();
			}
		}
	}

	/**
	 * 关闭wav访问
	 */

	public synchronized void closeWav() {
		if (wavFile != null) {
			try {
				int size = (int) wavFile.length();
				wavFile.seek(4); // Write size to RIFF header
				// The header is 44 bytes, so after 32000 bytes of audio the file is 32044 bytes:
				// the RIFF size at offset 4 becomes 32036 and the data size at offset 40 becomes
				// 32000.
				wavFile.writeInt(Integer.reverseBytes(size - 8));
				wavFile.seek(40); // Write size to Subchunk2Size field
				wavFile.writeInt(Integer.reverseBytes(size - 44));
			} catch (Exception e) {
			} finally {
				try {
					wavFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Cleared even if patching failed, so writeWavData drops data until the next
				// openWav.
				wavFile = null;
			}
		}
	}
}
