/*
 * Turns media-button broadcasts into start intents for the "com.talravex.MUSIC_SERVICE" action
 * while headset control is on. It aborts the broadcast, fills PlayerState from the whole audio
 * library if no list exists yet, then maps hook, next and previous key-downs to op 2 or op 1,
 * sending the full id list and current position.
 */
package com.talravex;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talravex.downloader.FileUtils;
import com.talravex.downloader.PlayerState;

public class RemoteControlReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction))
			return;
		// Read fresh on every button event; a missing "status" preference counts as enabled.
		PlayerState.headsetMode = context
				.getSharedPreferences("com.talravex.headsetControl", Context.MODE_PRIVATE).getBoolean(
						"status", true);
		if (PlayerState.headsetMode) {
			// Stops lower-priority receivers of the ordered broadcast from handling the same
			// press.
			abortBroadcast();
			if (PlayerState.songIds == null) {
				final ContentResolver resolver = context.getContentResolver();
				String[] columns = new String[] { MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.DISPLAY_NAME,
						MediaStore.Audio.Media.DATA };
				Cursor cursor = resolver.query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
						null, null, PlayerState.sortOrder);
				if ((cursor == null) || (cursor.getCount() == 0)) {
					// A receiver's context has no window for a dialog; a toast needs none.
					Toast.makeText(context, context.getString(R.string.empty),
							Toast.LENGTH_LONG).show();
				} else {
					cursor.moveToFirst();
					// Parallel arrays in cursor order: column 3 is _ID and column 0 the title.
					PlayerState.songIds = new int[cursor.getCount()];
					PlayerState.songTitles = new String[cursor.getCount()];
					for (int i = 0; i <cursor.getCount(); i++) {
						PlayerState.songIds[i] = cursor.getInt(3);
						PlayerState.songTitles[i] = cursor.getString(0);
						cursor.moveToNext();
					}
					// Playback starts from the first track of the freshly built list.
					PlayerState.songIndex = 0;
				}
				if (cursor != null)
					cursor.close();
			}
			// Still null here only when the library query returned no cursor or no rows.
			if (PlayerState.songIds == null) {
				Toast.makeText(context, "Music library is empty!",
						Toast.LENGTH_LONG).show();
			} else {
			if (PlayerState.songIds != null) {
				try {
					// A missing key event extra makes getKeyCode throw, and the empty catch drops
					// the press.
					KeyEvent localKeyEvent = (KeyEvent) intent
							.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
					int keyCode = localKeyEvent.getKeyCode();
					// Only key-down is handled, so one press sends one command rather than one
					// per down/up.
					if (localKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_HEADSETHOOK:
							Intent intent3 = new Intent(
									"com.talravex.MUSIC_SERVICE");
							intent3.putExtra("_ids", PlayerState.songIds);
							intent3.putExtra("position", PlayerState.songIndex);
							// The hook key toggles: while playing (playState 1) or with playLocked
							// set it sends op 2, otherwise op 1; e.g. playState 2 and unlocked
							// gives op 1 and clears paused.
							if ((PlayerState.playState == 1)
									|| (PlayerState.playLocked)) {
								PlayerState.paused = true;
								intent3.putExtra("op", 2);
							} else {
								PlayerState.paused = false;
								intent3.putExtra("op", 1);
							}
							context.startService(intent3);
							break;
						case KeyEvent.KEYCODE_MEDIA_NEXT:
							// Next and previous step songIndex by FileUtils' rules (wrap, shuffle,
							// repeat-one) and send it with op 1.
							FileUtils.nextSong();
							PlayerState.paused = false;
							Intent intent1 = new Intent(
									"com.talravex.MUSIC_SERVICE");
							intent1.putExtra("_ids", PlayerState.songIds);
							intent1.putExtra("position", PlayerState.songIndex);
							intent1.putExtra("op", 1);
							context.startService(intent1);
							break;
						case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
							FileUtils.previousSong();
							PlayerState.paused = false;
							Intent intent2 = new Intent(
									"com.talravex.MUSIC_SERVICE");
							intent2.putExtra("_ids", PlayerState.songIds);
							intent2.putExtra("position", PlayerState.songIndex);
							intent2.putExtra("op", 1);
							context.startService(intent2);
							break;
						}
					}
				} catch (Exception localException) {
				}
			}
			}
		}
	}
}
