package com.talravex;

import android.view.View;

/**
 * Forwards a tap on the next button to activity.playNext.
 */
final class NextClickListener implements View.OnClickListener {
	final PlayActivity activity;
    NextClickListener(PlayActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		activity.playNext();
	}
	
}
