package com.talravex;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayActivity activity;
    ProgressSeekListener(PlayActivity activity) {
		this.activity = activity;
	}
	public final void onStopTrackingTouch(SeekBar seekBar) {
		activity.play();
	}
	/**
	 * Playback pauses while the thumb is dragged and resumes on release.
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) {
		activity.pause();
	}
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. setProgress calls from PlayActivityReceiver arrive with fromUser
		// false and are ignored.
		if (fromUser) {
			activity.seekTo(progress);
			return;
		} else {
			return;
		}
	}
}
