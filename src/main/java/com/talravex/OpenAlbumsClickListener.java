package com.talravex;

import android.content.Intent;
import android.view.View;

/**
 * Opens the album list screen from the music main screen without passing any extras.
 */
final class OpenAlbumsClickListener implements View.OnClickListener {

	private final MusicMainActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The main activity object
	 */
	OpenAlbumsClickListener(MusicMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				AlbumsActivity.class);
		activity.startActivity(intent);
	}
}
