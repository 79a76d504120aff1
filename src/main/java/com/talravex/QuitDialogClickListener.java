/*
 * On confirming quit, sends the current song ids and index to the music service, adding op 2 only
 * the first time. It moves every download task with status 1 to status 2 and then starts the home
 * screen, which puts the app in the background without finishing the activity.
 */
package com.talravex;

import android.content.DialogInterface;
import android.content.Intent;

import com.talravex.downloader.DownloadTaskMap;
import com.talravex.downloader.PlayerState;

final class QuitDialogClickListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	QuitDialogClickListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("com.talravex.MUSIC_SERVICE");
		intent.putExtra("_ids", PlayerState.songIds);
		intent.putExtra("position", PlayerState.songIndex);
		// opSent is static, so op is added at most once per process and later quits send the
		// intent without it.
		if (!PlayerState.opSent) {
			PlayerState.opSent = true;
			intent.putExtra("op", 2);
		}
		activity.startService(intent);
		// Only tasks whose status is 1 change; tasks with any other status keep their status.
		for (Object key : DownloadTaskMap.tasks.keySet()) {
			if (DownloadTaskMap.tasks.get(key).getStatus() == 1) {
				DownloadTaskMap.tasks.get(key).setStatus(2);
			}
		}
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(i);
	}
}
