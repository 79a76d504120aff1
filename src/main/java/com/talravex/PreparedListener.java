package com.talravex;

import android.media.MediaPlayer;
import android.view.View;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

	private final OnlinePlayActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	PreparedListener(OnlinePlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onPrepared method
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// A timeout of 1000000 ms keeps the controller shown for about 16 minutes once playback is
		// ready.
		activity.mediaController.show(1000000);
		activity.progressBar.setVisibility(View.INVISIBLE);
	}
}
