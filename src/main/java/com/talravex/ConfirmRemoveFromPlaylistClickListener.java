package com.talravex;

import android.content.DialogInterface;

/**
 * Confirms removal of the selected song from the current playlist, then reloads the playlist view.
 */
final class ConfirmRemoveFromPlaylistClickListener implements
		DialogInterface.OnClickListener {

	private final SongMenuClickListener parent;

	/**
	 * Initialize the object
	 * 
	 * @param parent The parent instance
	 */
	ConfirmRemoveFromPlaylistClickListener(SongMenuClickListener parent) {
		this.parent = parent;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		MusicsActivity.removeFromPlaylist(parent.parent.activity, parent.parent.activity.selectedPosition);
		parent.parent.activity.loadPlaylist();
	}
	
}
