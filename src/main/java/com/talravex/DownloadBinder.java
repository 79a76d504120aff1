/*
 * A binder for bound clients that returns the DService instance directly through getService.
 */
package com.talravex;

import android.os.Binder;

public final class DownloadBinder extends Binder {
    final DService service;

    public DownloadBinder(DService service) {
        super();
        this.service = service;
    }

    public final DService getService() {
        return this.service;
    }
}
