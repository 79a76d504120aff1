/*
 * Carries out the action picked from the song menu, choosing by item index on the row stored in
 * selectedPosition. Delete, and removal from a playlist, first ask for confirmation in a nested
 * dialog whose listener reaches back through parent.
 */
package com.talravex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class SongMenuClickListener implements
		DialogInterface.OnClickListener {

	/**
	 * Package-visible so the confirm listeners can reach the activity as parent.parent.activity.
	 */
	final SongItemClickListener parent;

	/**
	 * Initialize the object
	 * 
	 * @param parent The parent instance
	 */
	SongMenuClickListener(SongItemClickListener parent) {
		this.parent = parent;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = null;
		switch (which) {
		case 0:
			MusicsActivity.playSong(parent.activity, parent.activity.selectedPosition);
			break;
		case 1:
			// YES runs ConfirmDeleteClickListener; NO has no listener and only closes the prompt.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					parent.activity);
			builder.setMessage(
					parent.activity.getString(R.string.removeSong))
					.setPositiveButton("YES",
							new ConfirmDeleteClickListener(SongMenuClickListener.this))
					.setNegativeButton("NO", null);
			builder.create().show();
			break;
		case 2:
			Uri uri = Uri.parse("file://"
					+ parent.activity.filePaths[parent.activity.selectedPosition]);
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType("audio/mp3");
			parent.activity.startActivity(Intent.createChooser(intent, "Choose Client"));
			break;
		case 3:
			intent = new Intent(parent.activity, SearchActivity.class);
			intent.putExtra("songname", parent.activity.titles[parent.activity.selectedPosition]);
			parent.activity.startActivity(intent);
			// The search screen receives the song title, and this activity is finished rather than
			// kept underneath.
			parent.activity.finish();
			break;
		case 4:
			// Shows the activity's managed dialog 1, which DismissDialogClickListener removes.
			parent.activity.showDialog(1);
			break;
		case 5:
			// This is the same playlistId test used to build the menu, so the label and the action
			// agree.
			if (parent.activity.playlistId != 0) {
				builder = new AlertDialog.Builder(parent.activity);
				builder.setMessage(
						parent.activity.getString(R.string.removeSong))
						.setPositiveButton("YES",
								new ConfirmRemoveFromPlaylistClickListener(SongMenuClickListener.this))
						.setNegativeButton("NO", null);
				builder.create().show();
			} else {
				MusicsActivity.showPlaylistChooser(parent.activity);
			}
			break;
		default:
			break;
		}
		// The menu closes after every choice; a confirmation dialog opened above is separate and
		// stays on screen.
		dialog.cancel();
	}
}
