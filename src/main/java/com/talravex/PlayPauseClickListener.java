package com.talravex;

import android.view.View;

import com.talravex.downloader.PlayerState;

final class PlayPauseClickListener implements View.OnClickListener {
	final PlayActivity activity;
    PlayPauseClickListener(PlayActivity activity) {
		this.activity = activity;
	}
	/**
	 * paused records that the user paused, so PhoneStateReceiver resumes after a call only when
	 * the user did not. States other than 1 and 2 are ignored.
	 */
	public final void onClick(View v) {
		// 1: playing, 2: paused
		switch (PlayerState.playState) {
		case 1:
			PlayerState.paused = true;
			activity.pause();
			break;
		case 2:
			PlayerState.paused = false;
			activity.play();
			break;
		default:
			break;
		}
	}
}
