/*
 * Applies player broadcasts to the play screen. Time and duration update the seek bar and text
 * labels, "next" advances the song, and "update" loads a new song position and refreshes the song
 * info.
 */
package com.talravex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talravex.downloader.FileUtils;

final class PlayActivityReceiver extends BroadcastReceiver {
	final PlayActivity activity;
    PlayActivityReceiver(PlayActivity activity) {
		this.activity = activity;
	}
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (action.equals("com.talravex.currentTime")) {
            // The seek bar range comes from the duration broadcast, so currentTime values are in
            // the same units as duration.
            activity.currentTime = intent.getExtras().getInt("currentTime");
            activity.playTime.setText(FileUtils.formatDuration(activity.currentTime));
            activity.seekBar.setProgress(activity.currentTime);
        }
        else if (action.equals("com.talravex.duration")) {
            activity.duration = intent.getExtras().getInt("duration");
            // The max is set here before progress updates arrive, so setProgress values fall
            // within the range.
            activity.seekBar.setMax(activity.duration);
            activity.durationText.setText(FileUtils.formatDuration(activity.duration));
        } else if (action.equals("com.talravex.next")) {
	        try {
	            activity.playNext();
	        } catch (Exception e) {
	            // After the toast, the player screen is started again.
	            Toast.makeText(activity, activity.getString(R.string.player_data_falied), Toast.LENGTH_LONG).show();
	            Intent i = new Intent();
	            i.setClass(activity, PlayActivity.class);
	            activity.startActivity(i);
	        }
        } else if (action.equals("com.talravex.update")) {
            // position must be stored before refreshSongInfo, which shows the song at that
            // position.
            activity.position = intent.getExtras().getInt("position");
            activity.refreshSongInfo();
        }
    }
}
