/*
 * Tracks the bound download service on the activity: downloadService is set from the binder when
 * the connection opens and reset to null when it drops, so code using it must expect null before
 * binding and after a disconnect.
 */
package com.talravex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SearchServiceConnection implements ServiceConnection {
	final SearchActivity activity;

	SearchServiceConnection(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void onServiceConnected(ComponentName name,
			IBinder binder) {
		this.activity.downloadService = ((DownloadBinder) binder)
				.getService();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.activity.downloadService = null;
	}
}
