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
	public final void onProgressChanged(SeekBar s, int i, boolean flag) {
		// Only user drags seek. setProgress calls from PlayActivityReceiver arrive with flag false
		// and are ignored.
		if (flag) {
			activity.seekTo(i);
			return;
		} else {
			return;
		}
	}
}
