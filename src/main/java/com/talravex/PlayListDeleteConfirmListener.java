/*
 * Deletes the playlist whose index the context menu stored in selected, then reloads the playlists
 * and refreshes the list.
 */
package com.talravex;

import android.content.DialogInterface;

final class PlayListDeleteConfirmListener implements DialogInterface.OnClickListener {

	final PlayListsActivity activity;
    PlayListDeleteConfirmListener(PlayListsActivity activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		// The order matters: delete, reload the data, then notify the adapter so the rows match
		// the new data.
		activity.deletePlaylist(activity.selected);
		activity.loadPlaylists();
		activity.adapter.notifyDataSetChanged();
	}
}
