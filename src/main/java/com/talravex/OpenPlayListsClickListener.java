package com.talravex;

import android.content.Intent;
import android.view.View;

/**
 * Opens the playlist screen from the music main screen without passing any extras.
 */
final class OpenPlayListsClickListener implements View.OnClickListener {

	private final MusicMainActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The main activity object
	 */
	OpenPlayListsClickListener(MusicMainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity,
				PlayListsActivity.class);
		activity.startActivity(intent);
	}

}
