/*
 * Shows a long toast when a download ends. A message with what 1 appends the failure string, and
 * what 2 the success string, to the name in the "NAME" extra. Any other value is ignored.
 */
package com.talravex;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class DownloadResultHandler extends Handler {
    final DService service;

    DownloadResultHandler(DService downloadService) {
        super();
        service = downloadService;
    }

    public final void handleMessage(Message msg) {
        String name = msg.getData().getString("NAME");
        switch(msg.what) {
            case 1: {
                // String.valueOf turns a missing name into the text "null".
                String text = String.valueOf(name) + service.getString(R.string.download_failed);
                Toast.makeText(service.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
            }
            case 2: {
                String text = String.valueOf(name) + service.getString(R.string.download_success);
                Toast.makeText(service.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
