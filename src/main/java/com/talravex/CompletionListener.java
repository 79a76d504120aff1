package com.talravex;

import android.media.MediaPlayer;
import android.widget.Toast;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

	private final OnlinePlayActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	CompletionListener(OnlinePlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onCompletion method
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Toast.makeText(activity, "play finished!", Toast.LENGTH_LONG)
				.show();
		// The same long timeout keeps the controls on screen after the song ends.
		activity.mediaController.show(1000000);
	}
}
