/*
 * After the user confirms, deletes the selected song's file and its library entry, then reloads
 * the library and refreshes the list. The file and the entry are removed before loadLibrary so the
 * reloaded data no longer holds the song, and notifyDataSetChanged comes last so the list redraws
 * from that data.
 */
package com.talravex;

import android.content.DialogInterface;

final class ConfirmDeleteClickListener implements
		DialogInterface.OnClickListener {

	private final SongMenuClickListener parent;

	/**
	 * Initialize the object
	 * 
	 * @param parent The parent instance
	 */
	ConfirmDeleteClickListener(SongMenuClickListener parent) {
		this.parent = parent;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MusicsActivity.deleteFile(parent.parent.activity, parent.parent.activity.selectedPosition);
		MusicsActivity.deleteFromLibrary(parent.parent.activity, parent.parent.activity.selectedPosition);
		parent.parent.activity.loadLibrary();
		parent.parent.activity.adapter.notifyDataSetChanged();
	}
	
}
