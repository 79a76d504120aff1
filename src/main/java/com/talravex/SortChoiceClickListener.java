/*
 * Dialog-item handler for the song sort choice. It writes the chosen string to the static
 * PlayerState.sortOrder, reloads the list and closes the dialog.
 */
package com.talravex;

import android.content.DialogInterface;

import com.talravex.downloader.PlayerState;

/**
 * Stores the chosen option in the shared PlayerState.sortOrder and then reloads the song
 * list.
 */
final class SortChoiceClickListener implements
		DialogInterface.OnClickListener {

	private final MusicsActivity activity;
	private final String[] choices;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 * @param choices The choices
	 */
	SortChoiceClickListener(MusicsActivity activity, String[] choices) {
		this.activity = activity;
		this.choices = choices;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which must be a valid index into choices, so the dialog's items must come from this same
		// array.
		PlayerState.sortOrder = choices[which];
		// sortOrder is assigned first, so this reload already sees the new order.
		activity.loadLibrary();
		// cancel() closes the choice dialog after the reload, and also runs any cancel listener
		// set on it.
		dialog.cancel();
	}
}
