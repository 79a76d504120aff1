package com.talravex;

import android.content.Intent;
import android.view.View;

/**
 * Opens the song list screen from the music main screen without passing any extras.
 */
final class OpenSongsClickListener implements View.OnClickListener {

	private final MusicMainActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The main activity object
	 */
	OpenSongsClickListener(MusicMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				MusicsActivity.class);
		activity.startActivity(intent);
	}
}
