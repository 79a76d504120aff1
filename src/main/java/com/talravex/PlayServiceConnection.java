package com.talravex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Puts the bound download service on the activity and clears it on disconnect. downloadService
 * stays null until the service connects.
 */
final class PlayServiceConnection implements ServiceConnection {

	private final OnlinePlayActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	PlayServiceConnection(OnlinePlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onServiceConnected method
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast requires the bound service to return a DownloadBinder.
		activity.downloadService = ((DownloadBinder) service)
				.getService();
	}

	/**
	 * The overrided onServiceDisconnected method
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.downloadService = null;
	}
}
