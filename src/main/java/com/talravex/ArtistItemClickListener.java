/*
 * Opens the song list for a tapped artist by starting MusicsActivity.
 */
package com.talravex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ArtistItemClickListener implements AdapterView.OnItemClickListener {

	final ArtistsActivity activity;
    ArtistItemClickListener(ArtistsActivity activity) {
		this.activity = activity;
	}
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(activity, MusicsActivity.class);
		// The row position indexes artistNames directly, so that array must follow the list order.
		// MusicsActivity receives the name under the "artist" extra.
		intent.putExtra("artist", activity.artistNames[position]);
		activity.startActivity(intent);
	}
}
