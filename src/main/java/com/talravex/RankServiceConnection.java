package com.talravex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RankServiceConnection implements ServiceConnection {

	final RankActivity activity;
	RankServiceConnection(RankActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Assumes the bound service returns a DownloadBinder. activity.service is null until
		// connected and again after a disconnect.
		activity.service = ((DownloadBinder) service).getService();
	}

	public final void onServiceDisconnected(ComponentName name) {
		activity.service = null;
	}
}
