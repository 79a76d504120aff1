package com.talravex;

import android.view.View;

import com.talravex.downloader.HeadsetSettings;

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
		switch (HeadsetSettings.playState) {
		case 1:
			HeadsetSettings.paused = true;
			activity.pause();
			break;
		case 2:
			HeadsetSettings.paused = false;
			activity.play();
			break;
		default:
			break;
		}
	}
}
