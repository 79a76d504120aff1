/*
 * Plays device audio tracks by MediaStore id, one at a time, driven by start intents. onStart
 * stores the id list and position in PlayerState, points the MediaPlayer at the selected track's
 * content URI when the id changes, refreshes the home-screen widget, broadcasts the duration and
 * then runs the op code. onCompletion advances the position with FileUtils.nextSong and repeats
 * that load-and-start path on its own. startPlayback and pausePlayback keep PlayerState.playState
 * (1 after start, 2 after pause) and the ongoing notification in step. The player and the rewind
 * and forward handlers are made in onCreate, and the time handler is made by the first
 * sendCurrentTime call.
 */
package com.talravex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;

import com.talravex.downloader.FileUtils;
import com.talravex.downloader.PlayerState;

/**
 * Service that plays MediaStore audio by id. Its state is shared with the rest of the app through
 * PlayerState (songIds, songIndex, playingId, playState, paused). It takes commands only through
 * start intents, and onBind returns null.
 */
public class PlayService extends Service implements MediaPlayer.OnCompletionListener {

	MediaPlayer mediaPlayer = null;
	private Uri songUri = null;
	/**
	 * Id last handed to the player; onStart reloads the data source only when the selected id
	 * differs from it or the intent carries "length" 1.
	 */
	private int lastSongId = 10000;
	Handler timeHandler = null;
	Handler rewindHandler = null;
	Handler forwardHandler = null;
	/**
	 * Track length in milliseconds, read from the player in sendDuration after prepare.
	 */
	int duration;
	/**
	 * Seek target in milliseconds from the last op 4 intent.
	 */
	int progress;
	/**
	 * Gets a what=1 message whenever onStart throws.
	 */
	private Handler serviceHandler = new PlayServiceHandler(this);
	/**
	 * Id chosen by the last "position" extra or by onCompletion; it persists between intents, so
	 * an intent without "position" acts on the previously chosen id.
	 */
	private int playId;
	Runnable rewindRunnable = new RewindRunnable(this);
	Runnable forwardRunnable = new ForwardRunnable(this);

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

	/**
	 * The next track is whichever id PlayerState.songIndex points at after nextSong
	 * runs. This method never moves position itself. Any failure, such as an out-of-range
	 * position, is printed and playback is not restarted.
	 */
	public void onCompletion(MediaPlayer mp) {
		FileUtils.nextSong();
		try {
			// Content URI of the new id, e.g. id 42 gives EXTERNAL_CONTENT_URI with "/42"
			// appended.
			songUri = Uri
					.withAppendedPath(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							String
									.valueOf(PlayerState.songIds[PlayerState.songIndex]));
			this.lastSongId = PlayerState.songIds[PlayerState.songIndex];
			playId = this.lastSongId;
			// After completion the player must go back to idle through reset before setDataSource
			// accepts a new source.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(this, this.songUri);
			// Pending time messages and seek runnables are dropped so none of them acts on the new
			// track.
			timeHandler.removeMessages(1);
			rewindHandler.removeCallbacks(rewindRunnable);
			forwardHandler.removeCallbacks(forwardRunnable);
			// sendDuration prepares the new source and announces its length before startPlayback
			// starts it.
			sendDuration();
			sendCurrentTime();
			startPlayback();
			PlayerState.playingId = playId;
			// Two broadcasts announce the change: the id on "com.talravex.list" and the list
			// position on "com.talravex.update".
			Intent get_playid = new Intent();
			get_playid.setAction("com.talravex.list");
			get_playid.putExtra("playid", playId);
			sendBroadcast(get_playid);

			Intent intent5 = new Intent();
			intent5.setAction("com.talravex.update");
			intent5.putExtra("position", PlayerState.songIndex);
			sendBroadcast(intent5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreate() {
		super.onCreate();
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The service itself listens for completion, which is what chains one track to the next.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// Receives PHONE_STATE broadcasts until onDestroy.
		registerReceiver(this.phoneStateReceiver, localIntentFilter);
		// Handlers built here attach to the main thread's looper, since lifecycle callbacks run
		// there.
		rewindHandler = new Handler();
		forwardHandler = new Handler();
		rewindHandler.removeCallbacks(rewindRunnable);
		forwardHandler.removeCallbacks(forwardRunnable);
	}

	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.phoneStateReceiver);
		// timeHandler exists only if sendCurrentTime ran at least once.
		if (timeHandler != null) {
			this.timeHandler.removeMessages(1);
			timeHandler = null;
		}
	}

	public void onStart(Intent intent, int paramInt) {
		super.onStart(intent, paramInt);
		try {
			// The body is skipped only when nothing has played yet (playState 0) and the extras
			// carry "list" 1; e.g. playState 2 with "list" 1 goes ahead. When playState is not 0
			// the extras are not read here.
			if ((PlayerState.playState != 0)
					|| (intent.getExtras().getInt("list") != 1)) {
				// Without "_ids" the existing list stays, so op-only intents reuse it.
				if (intent.getIntArrayExtra("_ids") != null)
					PlayerState.songIds = intent.getIntArrayExtra("_ids");
				// A position past the end of songIds throws on the next line and lands in the
				// outer catch.
				int i = intent.getIntExtra("position", -1);
				if (i != -1) {
					PlayerState.songIndex = i;
					playId = PlayerState.songIds[PlayerState.songIndex];
				}
				// "length" 1 forces a reload even when the id is unchanged.
				int j = intent.getIntExtra("length", -1);
				if (playId != -1) {
					if (this.lastSongId != playId) {
						this.lastSongId = playId;
						this.songUri = Uri
								.withAppendedPath(
										MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										String.valueOf(playId));
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(this, this.songUri);
						} catch (Exception e) {
						}
					} else if (j == 1)
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(this, this.songUri);
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
				// These run for every accepted intent, including op-only ones, so each command
				// also refreshes the widget and the duration broadcast.
				sendDuration();
				sendCurrentTime();
				if (PlayerState.songIndex != -1) {
					Intent localIntent2 = new Intent();
					localIntent2.setAction("com.talravex.list");
					PlayerState.playingId = playId;
					localIntent2.putExtra("playid", playId);
					sendBroadcast(localIntent2);
				}
				int op = intent.getIntExtra("op", -1);
				// Ops: 1 play, 2 pause, 3 stop and rewind, 4 seek to "progress" ms, 5 post
				// rewindRunnable, 6 post forwardRunnable. Unknown ops do nothing.
				if (op != -1)
					switch (op) {
					default:
						return;
					case 1:
						if (!mediaPlayer.isPlaying()) {
							startPlayback();
						}
						return;
					case 2:
						if (mediaPlayer.isPlaying()) {
							pausePlayback();
						}
						return;
					case 3:
						// stop leaves the player stopped; prepare and seekTo(0) make it ready
						// again at the start, so a later op 1 plays from the beginning.
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							try {
								mediaPlayer.prepare();
								mediaPlayer.seekTo(0);
							} catch (IllegalStateException e) {
							} catch (IOException e) {
							}
							cancelNotification();
							timeHandler.removeMessages(1);
							rewindHandler.removeCallbacks(rewindRunnable);
							forwardHandler.removeCallbacks(forwardRunnable);
						}
						return;
					case 4:
						// Needs a non-null extras bundle; a missing "progress" key reads as 0.
						progress = intent.getExtras().getInt("progress");
						mediaPlayer.seekTo(progress);
						return;
					case 5:
						rewindHandler.post(rewindRunnable);
						return;
					case 6:
						forwardHandler.post(forwardRunnable);
						return;
					}
			}
		} catch (Exception e) {
			// Any exception above, such as missing extras or a bad position, is reported to
			// serviceHandler as message 1 with an empty bundle.
			Message msg = new Message();
			msg.what = 1;
			msg.setData(new Bundle());
			this.serviceHandler.sendMessage(msg);
		}
	}

	final void startPlayback() {
		if (mediaPlayer != null) {
			try {
				// Prepare errors are ignored, for instance when sendDuration already prepared the
				// source, and start is still called.
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e1) {
			}
			PlayerState.paused = false;
			mediaPlayer.start();
		}
		PlayerState.playState = 1;
		try {
			// Title and text come from getSongInfo (title, artist), tapping opens PlayActivity,
			// and FLAG_ONGOING_EVENT keeps the user from clearing it. Any failure skips the
			// notification without stopping playback; its id is the one cancelNotification
			// cancels.
			NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					R.drawable.stat_notify_musicplayer, getSongInfo()[0],
					System.currentTimeMillis());
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, new Intent(this,
							PlayActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, getSongInfo()[0],
					getSongInfo()[1], pendingIntent);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			nm.notify(R.string.player_notification_name, notification);
		} catch (Exception e) {
		}
		// Any scheduled rewind or forward runnable is removed once playback starts.
		rewindHandler.removeCallbacks(rewindRunnable);
		forwardHandler.removeCallbacks(forwardRunnable);
	}

	final void pausePlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		PlayerState.playState = 2;
		cancelNotification();
	}

	private void sendCurrentTime() {
		Intent localIntent = new Intent();
		localIntent.setAction("com.talravex.currentTime");
		// The handler is built once, with the first "currentTime" intent; later calls build an
		// Intent and change nothing.
		if (timeHandler == null) {
			timeHandler = new ProgressHandler(PlayService.this, localIntent);
		}
	}

	private void sendDuration() {
		Intent localIntent2 = new Intent();
		localIntent2.setAction("com.talravex.duration");
		try {
			// Preparing only when not playing leaves a running track alone; errors from preparing
			// an already prepared player are ignored.
			if (!this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.prepare();
			}
			this.mediaPlayer
					.setOnPreparedListener(new PlayServicePreparedListener(this));
		} catch (IllegalStateException localIllegalStateException) {
		} catch (IOException localIOException) {
		}
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
		try {
			views.setTextViewText(R.id.songName, getSongInfo()[0]);
			views.setTextViewText(R.id.artistName, getSongInfo()[1]);
			// The button shows play while paused and pause otherwise.
			if (PlayerState.paused)
				views.setImageViewResource(R.id.imgbtnPlay,
						R.drawable.btn_widget_play);
			else {
				views.setImageViewResource(R.id.imgbtnPlay,
						R.drawable.btn_widget_pause);
			}
		} catch (Exception e) {
		}
		try {
			File SDCardRoot = Environment.getExternalStorageDirectory();
			// Cover file is /MP3Downloads/cover plus the name built in getSongInfo, e.g.
			// "/song.png".
			File path = new File(SDCardRoot, "/MP3Downloads/cover/"
					+ getSongInfo()[2]);
			// The cover is shown through a file-path URI when the file exists, else the default
			// play picture.
			if (path.exists())
				views.setImageViewUri(R.id.imageCover, Uri.parse(path
						.toString()));
			else {
				views.setImageViewResource(R.id.imageCover, R.drawable.play_pic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ComponentName componentName = new ComponentName(this,
				WidgetProvider.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(this);
		// Replaces the views of every widget of WidgetProvider at once.
		appWidgetManager.updateAppWidget(componentName, views);
		this.duration = this.mediaPlayer.getDuration();
		localIntent2.putExtra("duration", this.duration);
		sendBroadcast(localIntent2);
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE))
				.cancel(R.string.player_notification_name);
	}

	private String[] getSongInfo() {
		// Looks up the row whose _ID is the id at the current songIndex; the result is {title,
		// artist, cover file name}, taken from columns 0, 2 and 5.
		Cursor cursor = getContentResolver()
				.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media.DURATION,
								MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.ALBUM,
								MediaStore.Audio.Media.DISPLAY_NAME,
								MediaStore.Audio.Media.DATA },
						MediaStore.Audio.Media._ID + "=?",
						new String[] { PlayerState.songIds[PlayerState.songIndex]
								+ "" }, null);
		// With no matching row moveToFirst fails and getString throws; every caller calls this
		// inside a try.
		cursor.moveToFirst();
		// The cover name is DATA from its last "/" up to but not including its last ".", e.g.
		// "/mnt/sdcard/Music/song.mp3" gives "/song"; a path without a "." after its last "/"
		// makes substring throw.
		String cover = cursor.getString(5).substring(cursor.getString(5).lastIndexOf("/"), cursor.getString(5).lastIndexOf("."));
		String[] info = new String[] { cursor.getString(0), cursor.getString(2),  "" + cover + ".png"};
		cursor.close();
		return info;
	}

	/**
	 * Registered in onCreate for phone state changes and unregistered in onDestroy.
	 */
	protected BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(
			PlayService.this);
}
