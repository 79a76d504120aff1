/*
 * Drives a 600 ms loop on message what=1. While playing, each tick reads the player position into
 * service.progress and broadcasts it as "currentTime" on the intent supplied at construction.
 */
package com.talravex;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talravex.downloader.PlayerState;

final class ProgressHandler extends Handler {

	private final Intent intent;
	final PlayService service;

	ProgressHandler(PlayService service, Intent intent) {
		super();
		this.service = service;
		this.intent = intent;
	}

	// 使用Handler，实时更新当前播放时间
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// Broadcasts only while playState is 1. When paused, the tick sends nothing but keeps
			// the loop alive.
			if (PlayerState.playState == 1) {
				service.progress = service.mediaPlayer.getCurrentPosition();
				// The same intent object is reused, and each tick overwrites its "currentTime"
				// extra.
				intent.putExtra("currentTime", service.progress);
				service.sendBroadcast(intent);
			}
			// The next tick is scheduled on every what=1 message, so the loop continues even while
			// not playing.
			service.timeHandler.sendEmptyMessageDelayed(1, 600L);
			break;
		}
	}
}
