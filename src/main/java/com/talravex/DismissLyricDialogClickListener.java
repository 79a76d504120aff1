package com.talravex;

import android.content.DialogInterface;

/**
 * Removes managed dialog 1 so it is built anew the next time it is shown.
 */
final class DismissLyricDialogClickListener
		implements DialogInterface.OnClickListener {

	private final PlayActivity activity;

	/**
	 * Construct the object
	 * 
	 * @param activity The activity instance
	 */
	DismissLyricDialogClickListener(PlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * Override the dialog item click callback
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}

}
