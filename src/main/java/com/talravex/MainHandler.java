/*
 * Asks MainActivity to show dialog 1 when a message with what 1 arrives and ignores any other
 * message. It runs on the looper of the thread that creates it.
 */
package com.talravex;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 1: {
                activity.showDialog(1);
                return;
            }
        }
    }
}
