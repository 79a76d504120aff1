/*
 * When the media player finishes preparing, sends message what=1 to the service's timeHandler.
 */
package com.talravex;

import android.media.MediaPlayer;

final class PlayServicePreparedListener implements android.media.MediaPlayer.OnPreparedListener {
	final PlayService service;
	PlayServicePreparedListener(PlayService service) {
		super();
		this.service = service;
	}
	public final void onPrepared(MediaPlayer mp) {
		// An empty what=1 message is what a ProgressHandler acts on.
		service.timeHandler.sendEmptyMessage(1);
	}
}
