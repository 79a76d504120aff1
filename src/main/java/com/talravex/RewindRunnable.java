package com.talravex;

/**
 * Rewinds playback 5 seconds every 500 ms by reposting itself on rewindHandler while progress is
 * not negative.
 */
final class RewindRunnable implements Runnable {
	final PlayService service;

	RewindRunnable(PlayService service) {
		super();
		this.service = service;
	}

	public final void run() {
		if (service.progress >= 0) {
			// For example, progress 2000 becomes -3000, and the next tick stops the loop.
			service.progress = service.progress - 5000;
			service.mediaPlayer.seekTo(service.progress);
			service.rewindHandler.postDelayed(service.rewindRunnable, 500L);
		}

	}

}
