/*
 * Adds the song at the activity's selectedPosition to the playlist chosen in a dialog, placing it
 * after the playlist's current members, then shows a toast and closes the dialog. The play order
 * comes from a member count query on the same playlist URI that the insert uses.
 */
package com.talravex;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

final class AddToPlaylistClickListener implements
		DialogInterface.OnClickListener {

	private final MusicsActivity activity;
	private final int[] playlistIds;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 * @param playlistIds The playlist id array
	 */
	AddToPlaylistClickListener(MusicsActivity activity, int[] playlistIds) {
		this.activity = activity;
		this.playlistIds = playlistIds;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentResolver resolver = activity.getContentResolver();
		String[] cols = new String[] { "count(*)" };
		// which is the index of the tapped dialog item, so playlistIds must list the playlists in
		// the same order as the dialog items.
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				playlistIds[which]);
		Cursor cur = resolver.query(uri, cols, null, null, null);
		// The count(*) query is expected to return one row; the member count becomes the new play
		// order, e.g. a playlist with 3 members gives PLAY_ORDER 3.
		cur.moveToFirst();
		int base = cur.getInt(0);
		cur.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base));
		// selectedPosition was set when the song row was tapped, so it must still index songIds.
		values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, activity.songIds[activity.selectedPosition]);
		resolver.insert(uri, values);
		Toast.makeText(activity.getApplicationContext(), "Success",
				Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
}
