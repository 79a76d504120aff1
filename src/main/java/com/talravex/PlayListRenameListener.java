package com.talravex;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Renames the selected playlist to the dialog's text field value when the dialog button is
 * pressed.
 */
final class PlayListRenameListener implements DialogInterface.OnClickListener {

	final PlayListsActivity activity;
	private final EditText input;
    PlayListRenameListener(PlayListsActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}
	public final void onClick(DialogInterface dialog, int which) {
		// renamePlaylist gets only the new name. Which playlist to rename comes from state kept by
		// the activity.
		activity.renamePlaylist(input.getText().toString());
	}
}
