/*
 * Holds one MusicsActivity and calls its reloadList on every broadcast it gets. Which broadcasts
 * arrive depends on the filter it is registered with.
 */
package com.talravex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads MusicsActivity's list when PlayService starts a song, the way onCreate loaded it.
 */
final class ListRefreshReceiver extends BroadcastReceiver {
	final MusicsActivity activity;

	ListRefreshReceiver(MusicsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.reloadList();
	}
}
