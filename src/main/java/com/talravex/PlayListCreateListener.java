/*
 * Adds a playlist named by the dialog's text field when the dialog button is pressed.
 */
package com.talravex;

import android.content.DialogInterface;
import android.widget.EditText;

final class PlayListCreateListener implements DialogInterface.OnClickListener {


	final PlayListsActivity activity;
	private final EditText input;
    PlayListCreateListener(PlayListsActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}
	public final void onClick(DialogInterface dialog, int which) {
		// The text is passed to addPlaylist as typed, including an empty string.
		activity.addPlaylist(input.getText().toString());
	}
}
