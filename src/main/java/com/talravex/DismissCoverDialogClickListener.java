package com.talravex;

import android.content.DialogInterface;

/**
 * Removes managed dialog 2 so it is built anew the next time it is shown.
 */
final class DismissCoverDialogClickListener implements
		DialogInterface.OnClickListener {

	private final PlayActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	DismissCoverDialogClickListener(PlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * Override the dialog item click callback
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(2);
	}
}
