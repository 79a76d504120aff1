package com.talravex;

import android.content.DialogInterface;

/**
 * Removes managed dialog 1, the tag editor from the song menu, so it is built anew the next time
 * it is shown.
 */
final class DismissDialogClickListener implements
		DialogInterface.OnClickListener {

	private final MusicsActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	DismissDialogClickListener(MusicsActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.removeDialog(1);
	}
}
