/*
 * Reacts to phone call state broadcasts by pausing or resuming the player service. It also sets
 * the shared PlayerState flags for headset mode and call status. Headset mode is also written as
 * "status" in the headsetControl preferences, so the setting survives outside this receiver.
 */
package com.talravex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.talravex.downloader.PlayerState;

final class PhoneStateReceiver extends BroadcastReceiver {
	final PlayService service;

	PhoneStateReceiver(PlayService service) {
		super();
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			// Each call-state change rewrites the preference with commit, which writes
			// synchronously before playback is touched.
			SharedPreferences settings = service.getSharedPreferences("com.talravex.headsetControl", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			switch (telephonyManager.getCallState()) {
			// 电话挂断且无等待的电话
			case TelephonyManager.CALL_STATE_IDLE:
				// Idle means the call ended. Headset mode is turned back on and inCall is cleared
				// before any resume.
				PlayerState.headsetMode = true;
				editor.putBoolean("status", PlayerState.headsetMode);
				editor.commit();
				PlayerState.inCall = false;
				try {
					// Resumes only if the user did not pause (PlayerState.paused).
					// Exceptions are swallowed.
					if (PlayerState.paused == false)
						service.startPlayback();
				} catch (Exception ex) {
				}
				break;

			// 来电响铃
			case TelephonyManager.CALL_STATE_RINGING:
				// A ringing phone turns headset mode off and sets inCall before pausing.
				PlayerState.headsetMode = false;
				editor.putBoolean("status", PlayerState.headsetMode);
				editor.commit();
				PlayerState.inCall = true;
				try {
					// Pauses only when playState is 1, playing. A player that is already paused is
					// left alone.
					if (PlayerState.playState == 1)
						service.pausePlayback();
				} catch (Exception ex) {
				}
				break;

			// Any other state, such as a call in progress, only clears inCall and does not touch
			// the headset setting or playback.
			default:
				PlayerState.inCall = false;
				break;
			}
		}
	}
}
