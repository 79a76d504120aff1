/*
 * Opens the song list for the tapped album row. It starts MusicsActivity with the album name taken
 * from the activity's albumNames at the same position.
 */
package com.talravex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {

	final AlbumsActivity activity;
	AlbumItemClickListener(AlbumsActivity activity) {
		this.activity = activity;
	}
	/**
	 * position is the row index in the list adapter, so it must stay within albumNames. If it does
	 * not, the array lookup throws.
	 */
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(activity, MusicsActivity.class);
		// MusicsActivity lists only the songs of the "album" extra. albumNames must follow list
		// order.
		intent.putExtra("album", activity.albumNames[position]);
		activity.startActivity(intent);
	}
}
