package com.talravex;

import android.content.DialogInterface;

/**
 * Closes dialog 1 with removeDialog, so the next showDialog builds that dialog from scratch.
 */
final class PlayListsCancelListener implements DialogInterface.OnClickListener {

	final PlayListsActivity activity;
    PlayListsCancelListener(PlayListsActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}
}
