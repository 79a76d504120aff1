/*
 * Sets DingActivity.boundService to the bound DService when the connection comes up and clears it
 * to null on disconnect.
 */
package com.talravex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DownloadServiceConnection implements ServiceConnection {
    final DingActivity activity;
    DownloadServiceConnection(DingActivity dingActivity) {
        super();
        activity = dingActivity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the IBinder to be a DownloadBinder.
        activity.boundService =((DownloadBinder) service).getService();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.boundService = null;
    }
}
