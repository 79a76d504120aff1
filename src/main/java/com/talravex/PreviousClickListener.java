/*
 * Forwards a tap on the previous button to activity.playPrevious.
 */
package com.talravex;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {
	final PlayActivity activity;
    PreviousClickListener(PlayActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.playPrevious();
	}
}
