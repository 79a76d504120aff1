/*
 * Receives messages for the play service, but takes no action for any value of what. The getData
 * result is discarded.
 */
package com.talravex;

import android.os.Handler;
import android.os.Message;

final class PlayServiceHandler extends Handler {

	private final PlayService service;

	PlayServiceHandler(PlayService service) {
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		msg.getData();
		switch (msg.what) {
		case 1:
			break;
		}
	}
}
