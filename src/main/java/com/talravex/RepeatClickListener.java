/*
 * Toggles the shared PlayerState.repeatOne flag between repeat-all and repeat-once. Each tap
 * updates the repeat button image and shows a toast naming the new mode.
 */
package com.talravex;

import android.view.View;
import android.widget.Toast;

import com.talravex.downloader.PlayerState;

final class RepeatClickListener implements View.OnClickListener {
	final PlayActivity activity;
    RepeatClickListener(PlayActivity activity) {
		this.activity = activity;
	}
	public final void onClick(View v) {
		// Only the flag is changed here. Code that reads repeatOne decides what repeat does.
		if (PlayerState.repeatOne) {
			PlayerState.repeatOne = false;
			activity.repeatButton.setImageResource(R.drawable.ic_menu_repeat_all);
			Toast.makeText(activity, activity.getString(R.string.repeat_all), Toast.LENGTH_SHORT).show();
		} else {
			activity.repeatButton.setImageResource(R.drawable.ic_menu_repeat_once);
			PlayerState.repeatOne = true;
			Toast.makeText(activity, activity.getString(R.string.repeat_once), Toast.LENGTH_SHORT).show();
		}
	}
	
}
