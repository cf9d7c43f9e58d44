/*
 * Each call builds its own MediaPlayer and prepares it synchronously before starting. The player
 * is released when playback completes or when any setup step throws, so no player is kept
 * afterwards.
 */
package com.quavador.chat.hvs_sdk;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 回放录音：用 MediaPlayer 播放保存的 wav 文件，播放结束后释放。
 */
public class AIPlayer {

	public void playback(File wav) {
		if (wav == null) {
			return;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(wav.getAbsolutePath());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
		}
	}
}
