/*
 * Fast-forwards playback 5 seconds every 500 ms by reposting itself on forwardHandler, as long as
 * progress has not passed duration.
 */
package com.talravex;

final class ForwardRunnable implements Runnable{

	final PlayService service;
	ForwardRunnable(PlayService service) {
		super();
		this.service = service;
	}
	public final void run() {
		if (service.progress <= service.duration) {
			// For example, progress 10000 becomes 15000, and the player seeks to 15000.
			service.progress = service.progress + 5000;
			service.mediaPlayer.seekTo(service.progress);
			service.forwardHandler.postDelayed(service.forwardRunnable, 500L);
		}
	}


}
