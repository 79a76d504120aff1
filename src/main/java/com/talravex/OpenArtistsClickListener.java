package com.talravex;

import android.content.Intent;
import android.view.View;

/**
 * Opens the artist list screen from the music main screen without passing any extras.
 */
final class OpenArtistsClickListener implements View.OnClickListener {

	private final MusicMainActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The main activity object
	 */
	OpenArtistsClickListener(MusicMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				ArtistsActivity.class);
		activity.startActivity(intent);
	}
}
