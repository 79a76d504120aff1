/*
 * Handles the message posted after a chart fetch. It dismisses the progress dialog, then either
 * shows the error toast or fills the song list with a ChartAdapter built from titles and singers.
 * A failure while building the list ends in a search_data_falied toast.
 */
package com.talravex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

final class RankResultHandler extends Handler {
	final RankActivity activity;

	RankResultHandler(RankActivity activity) {
		super();
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		// dismiss progress dialog
		try {
			// Errors while dismissing are swallowed, so a dismiss failure cannot stop the result
			// from being shown.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}

		// get result
		if (activity.hasError) {
			Toast.makeText(activity, activity.errorMessage, Toast.LENGTH_LONG).show();
			// hasError is cleared after the toast so that a later successful message is not
			// reported as an error.
			activity.hasError = false;
		} else {
			try {
				try {
	                activity.songList = ((ListView)activity.findViewById(R.id.chartMp3List));
	                // The list is hidden while the adapter and click listener are replaced, then
	                // shown again.
	                activity.songList.setVisibility(View.GONE);
	                ChartAdapter adapter = new ChartAdapter(activity, activity.titles, activity.singers);
	                activity.songList.setAdapter(adapter);
	                activity.songList.setOnItemClickListener(new RankItemClickListener(activity));
	                activity.songList.setVisibility(View.VISIBLE);
	                // The return skips the failure toast below. An Exception from any step in this
	                // block reaches that toast instead.
	                return;
	            } catch (Exception ex) {
	            }
			} catch (Throwable t) {
				Toast.makeText(activity, activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG).show();
				// Non-Exception throwables also get the toast, and are then rethrown.
				throw t;
			}
			Toast.makeText(activity, activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG).show();
		}
	}
}
