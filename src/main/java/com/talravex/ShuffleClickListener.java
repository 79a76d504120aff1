/*
 * Toggles the shared PlayerState.shuffle flag. Each tap swaps the shuffle button image and shows
 * an on or off toast matching the new state.
 */
package com.talravex;

import android.view.View;
import android.widget.Toast;

import com.talravex.downloader.PlayerState;

final class ShuffleClickListener implements View.OnClickListener {
	final PlayActivity activity;
    ShuffleClickListener(PlayActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		// Only the flag is changed here. Code that reads PlayerState.shuffle decides the play
		// order.
		if (PlayerState.shuffle) {
			PlayerState.shuffle = false;
			activity.shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
			Toast.makeText(activity, activity.getString(R.string.shuffle_off), Toast.LENGTH_SHORT).show();
		} else {
			PlayerState.shuffle = true;
			activity.shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
			Toast.makeText(activity, activity.getString(R.string.shuffle_on), Toast.LENGTH_SHORT).show();
		}
	}
	
}
