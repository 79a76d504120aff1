/*
 * Runs a player screen over a list of MediaStore audio ids and sends commands to the music service
 * as intents; the integer "op" extra picks play (1), pause (2), stop (3) or seek (4). onCreate
 * takes the list first, and onStart then calls startPlayback on every start. startPlayback shows
 * the title, cover and lyric, hands the list to the service and registers the receiver for its
 * broadcasts. playNext and playPrevious move position, then call stopPlayback, startPlayback and
 * play in that order. Lyric and cover files come from external storage or from background download
 * tasks, and reach the views through handler messages.
 */
package com.talravex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.talravex.downloader.PlayerState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Player screen for a list of MediaStore audio ids. It drives the music service through intents
 * whose "op" extra picks the action. It copies list, position and play state into PlayerState
 * so a launch without extras can pick them up.
 */
public class PlayActivity extends Activity {

	/**
	 * MediaStore _ID values of the playlist; position indexes this array and titles together, so
	 * both must have the same length.
	 */
	private int[] songIds;
	private String[] titles = null;
	private ImageButton playButton = null;
	private ImageButton previousButton = null;
	private ImageButton nextButton = null;
	ImageButton repeatButton = null;
	ImageButton shuffleButton = null;
	TextView lyricText = null;
	TextView playTime = null;
	TextView durationText = null;
	SeekBar seekBar = null;
	private TextView titleText = null;
	String currentName = null;
	ImageView coverImage = null;
	/**
	 * True only when onCreate got its list from launch extras; play clears it, so onStart forces
	 * playback once per fresh launch.
	 */
	private boolean started = false;
	private AudioManager audioManager = null;
	/**
	 * Local copy of the music stream volume, read once in onCreate and kept between 0 and
	 * MAXVOLUME by dispatchKeyEvent; volume changes made outside this screen are not seen here.
	 */
	private int VOLUME;
	private int MAXVOLUME;
	private GestureDetector gestureDetector;

	ScrollView lyricScroll;
	private SlidingDrawer drawer;
	ImageView drawerHandle;

	/**
	 * Index of the current song, used by every MediaStore query, by the service intent and by the
	 * download tasks.
	 */
	int position;
	int currentTime;
	int duration;
	int playState;
	int pending;

	private Cursor cursor;

	/**
	 * Receives message 1 with a "lyric" string from loadLyric and message 2 with a "cover" file
	 * path from loadCover; the views are updated there, not in those methods.
	 */
	Handler handler = new PlayMessageHandler(PlayActivity.this);

	/**
	 * Show a stored lyric without downloading it
	 */
	final void showLyric(String song) {
		loadLyric(song, false);
	}

	/**
	 * Any IOException, including a missing file, means no stored lyric; a download for the current
	 * title starts only then, and only when down is true. The name keeps its leading slash from
	 * refreshSongInfo, so "/abc.txt" reads MP3Downloads/lyric/abc.txt.
	 */
	final void loadLyric(String song, boolean down) {
		File lyricFolder = Environment.getExternalStorageDirectory();
		File lyricFile = new File(lyricFolder, "/MP3Downloads/lyric" + song);

		StringBuilder fileText = new StringBuilder();

		try {
			FileInputStream fis = new FileInputStream(lyricFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets a '\n' appended, so the shown text always ends with a newline
				// even if the file does not.
				fileText.append(line).append('\n');
			}
			reader.close();
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("lyric", fileText.toString());
			msg.setData(bundle);
			// Once the text is sent the method returns, so the download branch runs only on an
			// IOException.
			handler.sendMessage(msg);
			return;
		} catch (IOException e) {
			if (down) {
				// The search uses the title at position, but the result is stored under song, the
				// file name derived from the media path.
				new Thread(new LyricDownloadTask(PlayActivity.this, titles[position], song)).start();
			}
		}
	}

	/**
	 * Show a stored cover without downloading it
	 */
	final void showCover(String cover) {
		loadCover(cover, false);
	}

	/**
	 * Sends the cover path as message 2 when the file exists. When it is missing and down is true,
	 * it starts a download for the song's artist. The download is named from currentName, not from
	 * the cover argument, so refreshSongInfo must set currentName first.
	 */
	final void loadCover(String cover, boolean down) {
		File imgFolder = Environment.getExternalStorageDirectory();
		File imgFile = new File(imgFolder, "/MP3Downloads/cover" + cover);
		if (imgFile.exists()) {
			Message msg = new Message();
			msg.what = 2;
			Bundle bundle = new Bundle();
			bundle.putString("cover", imgFile.getPath());
			msg.setData(bundle);
			handler.sendMessage(msg);
			return;
		} else {
			// getArtist runs a new query on each call and returns "" when that fails; "" is not
			// "<unknown>", so a download still starts in that case.
			if (down && !getArtist().equals("<unknown>")) {

				new Thread(new CoverDownloadTask(PlayActivity.this, getArtist(), currentName + ".png")).start();
			}
		}
	}

	/**
	 * Show title, cover and lyric of songIds[position]
	 */
	final void refreshSongInfo() {
		try {
			titleText.setText(titles[position]);
			// Column 5 of this projection is DATA, the full file path; the query matches one _ID.
			cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA },
				MediaStore.Audio.AudioColumns._ID + "=?",
				new String[] { String.valueOf(songIds[position]) }, null);

			cursor.moveToFirst();
			// Takes the file name between the last '/' and the last '.', keeping the slash:
			// "/sdcard/music/abc.mp3" gives "/abc". A path without a dot makes lastIndexOf return
			// -1, substring throws, and the catch below skips the remaining steps.
			currentName = cursor.getString(5).substring(cursor.getString(5).lastIndexOf("/"), cursor.getString(5).lastIndexOf("."));
			cursor.close();
			// The cover is handled before the lyric, so a failure in the lyric query still leaves
			// the cover request made.
			loadCover(currentName + ".png", true);
		
			cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA },
				MediaStore.Audio.AudioColumns._ID + "=?",
				new String[] { String.valueOf(songIds[position]) }, null);

			cursor.moveToFirst();
			currentName = cursor.getString(5).substring(cursor.getString(5).lastIndexOf("/"), cursor.getString(5).lastIndexOf("."));
			cursor.close();
			loadLyric(currentName + ".txt", true);
		} catch (Exception er) {

		}
	}

	final void startPlayback() {
		// Runs first so the title, cover and lyric appear even if the service call below fails.
		refreshSongInfo();
		// PlayerState is updated only after startService succeeds; any failure here sends the
		// user to MainActivity instead.
		try {
			seekBar.setProgress(0);
			titleText.setText(titles[position]);
			Intent intent = new Intent();
			// The service receives the whole id list and the start index, not one song.
			intent.putExtra("_ids", songIds);
			intent.putExtra("position", position);
			intent.setAction("com.talravex.MUSIC_SERVICE");
			startService(intent);

			PlayerState.songIndex = position;
			PlayerState.songTitles = titles;
			PlayerState.songIds = songIds;
		} catch (Exception e) {
			Intent intent = new Intent();
			intent.setClass(PlayActivity.this, MainActivity.class);
			startActivity(intent);
		}
		// Registered on both paths of the try above; stopPlayback and onStop unregister it, so
		// every call here must be paired with one of those.
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.talravex.currentTime");
		intent.addAction("com.talravex.duration");
		intent.addAction("com.talravex.next");
		intent.addAction("com.talravex.update");
		registerReceiver(receiver, intent);
	}

	/**
	 * Play the current file
	 */
	final void play() {
		// Clearing started limits the forced play in onStart to the first start after fresh
		// extras; later starts follow PlayerState.paused.
		started = false;
		// PlayerState.playState 1 means playing and 2 means paused; the headset hook in onKeyDown
		// switches on these values.
		PlayerState.playState = 1;
		playButton.setImageResource(R.drawable.btn_pause);
		Intent intent = new Intent();
		intent.setAction("com.talravex.MUSIC_SERVICE");
		intent.putExtra("op", 1);
		startService(intent);

		// Shuffle state lives in PlayerState, so the icon is refreshed on each play to match it.
		if (PlayerState.shuffle) {
			shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
		} else {
			shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
		}
	}

	/**
	 * Ask the music service to seek to the given progress
	 */
	final void seekTo(int progress) {
		Intent intent = new Intent();
		intent.setAction("com.talravex.MUSIC_SERVICE");
		// The seek target travels in the "progress" extra and is passed to the service unchanged.
		intent.putExtra("op", 4);
		intent.putExtra("progress", progress);
		startService(intent);
	}

	/**
	 * Pause the music
	 */
	final void pause() {
		// Only playState changes here; callers set PlayerState.paused themselves when the pause
		// should survive the next onStart.
		PlayerState.playState = 2;
		playButton.setImageResource(R.drawable.btn_play);

		Intent intent = new Intent();
		intent.setAction("com.talravex.MUSIC_SERVICE");
		intent.putExtra("op", 2);
		startService(intent);
	}

	protected BroadcastReceiver receiver = new PlayActivityReceiver(PlayActivity.this);

	/**
	 * Stop the player and unregister the receiver
	 */
	private void stopPlayback() {
		// The receiver must be registered when this runs; Android throws IllegalArgumentException
		// when unregistering one that is not.
		unregisterReceiver(receiver);
		Intent intent = new Intent();
		intent.setAction("com.talravex.MUSIC_SERVICE");
		intent.putExtra("op", 3);
		startService(intent);
	}

	/**
	 * Returns column 2 (ARTIST) for the song at position, or "" when the query or the read fails.
	 */
	private String getArtist() {
		String artist = "";
		try {
			cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATA },
				MediaStore.Audio.AudioColumns._ID + "=?",
				new String[] { String.valueOf(songIds[position]) }, null);
			cursor.moveToFirst();
			artist = cursor.getString(2);
			cursor.close();
		} catch (Exception e) {
		}
		return artist;
	}

	/**
	 * With repeatOne set, position is unchanged and the same song restarts. Shuffle picks any
	 * index in [0, length), which may be the current one. Otherwise position 0 wraps to the last
	 * index: with 5 songs, 0 becomes 4.
	 */
	public final void playPrevious() {
		if (!PlayerState.repeatOne) {
			if (PlayerState.shuffle) {
				position = (int) (Math.random() * songIds.length);
			} else if (position == 0) {
				position = songIds.length - 1;
			} else if (position > 0) {
				position = position - 1;
			}
		}

		stopPlayback();
		startPlayback();
		play();
	}

	/**
	 * Follows the same rules as playPrevious, except for a single-song list without shuffle. That
	 * case sends the service a "length" extra of 1 with no "op" and calls play, skipping
	 * stopPlayback and startPlayback, so the receiver stays registered.
	 */
	public final void playNext() {
		if (!PlayerState.repeatOne) {
			if (PlayerState.shuffle) {
				position = (int) (Math.random() * songIds.length);
			} else if (songIds.length == 1) {
				Intent intent = new Intent();
				intent.setAction("com.talravex.MUSIC_SERVICE");
				intent.putExtra("length", 1);
				startService(intent);

				play();
				return;
			} else if (position == songIds.length - 1) {
				// Wraps from the last index to the first: with 3 songs, 2 becomes 0.
				position = 0;
			} else if (position < songIds.length - 1) {
				position = position + 1;
			}
		}

		stopPlayback();
		startPlayback();
		play();
	}

	/**
	 * Volume keys never reach super, so the platform does not adjust the volume itself. The level
	 * changes by one step only on key release, and the down event is consumed with false. At
	 * MAXVOLUME, for example 15, pressing up sets 15 again. Flags 0 change the volume without
	 * showing the system volume panel.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_UP) {
					if (VOLUME < MAXVOLUME) {
						VOLUME = VOLUME + 1;
					}
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VOLUME, 0);
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_UP) {
					if (VOLUME > 0) {
						VOLUME = VOLUME - 1;
					}
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, VOLUME, 0);
				}
				break;
			default:
				result = super.dispatchKeyEvent(event);
				break;
		}
		return result;
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
		LinearLayout layout = (LinearLayout) findViewById(R.id.gmADTopLayout);
		layout.addView(adWhirlLayout, params);

		// Without extras, b is null and the first call throws, so the PlayerState fallback
		// runs. started marks only a launch that came with extras.
		Bundle b = getIntent().getExtras();
		try {
			songIds = b.getIntArray("_ids");
			PlayerState.songIds = songIds;
			position = b.getInt("position");
			PlayerState.songIndex = position;
			titles = b.getStringArray("_titles");
			PlayerState.songTitles = titles;
			started = true;
		} catch (Exception e) {
			songIds = PlayerState.songIds;
			position = PlayerState.songIndex;
			titles = PlayerState.songTitles;
		}

		lyricScroll = (ScrollView) findViewById(R.id.scrollLyric);

		lyricText = (TextView) findViewById(R.id.lyricTxt);

		coverImage = (ImageView) findViewById(R.id.imageCover);

		titleText = (TextView) findViewById(R.id.name);
		playTime = (TextView) findViewById(R.id.playtime);
		durationText = (TextView) findViewById(R.id.duration);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		MAXVOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		VOLUME = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Fed only by onTouchEvent below, which passes every touch on this screen to the swipe
		// listener.
		gestureDetector = new GestureDetector(new SwipeListener(PlayActivity.this));

		playButton = (ImageButton) findViewById(R.id.playBtn);
		playButton.setOnClickListener(new PlayPauseClickListener(PlayActivity.this));

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(PlayActivity.this));

		previousButton = (ImageButton) findViewById(R.id.latestBtn);
		previousButton.setOnClickListener(new PreviousClickListener(PlayActivity.this));

		nextButton = (ImageButton) findViewById(R.id.nextBtn);
		nextButton.setOnClickListener(new NextClickListener(PlayActivity.this));

		repeatButton = (ImageButton) findViewById(R.id.lyricBtn);
		repeatButton.setOnClickListener(new RepeatClickListener(PlayActivity.this));

		shuffleButton = (ImageButton) findViewById(R.id.shuffleBtn);
		shuffleButton.setOnClickListener(new ShuffleClickListener(PlayActivity.this));

		drawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		drawerHandle = (ImageView) findViewById(R.id.handle);
		drawer.setOnDrawerOpenListener(new LyricsDrawerOpenListener(PlayActivity.this));
		drawer.setOnDrawerCloseListener(new DrawerClosedListener(PlayActivity.this));
	}

	/**
	 * Id 1 builds the lyric search, prefilled with the shown title. Any other id builds the cover
	 * search, prefilled with the artist unless it is "<unknown>". Both dialogs are built fresh
	 * each time because onPrepareDialog removes them.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog created = null;
		if (id == 1) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(PlayActivity.this).inflate(R.layout.alert_dialog_search_lyric, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
			EditText editText = (EditText) layout.findViewById(R.id.etxtSongName);
			editText.setText(titleText.getText());
			builder.setTitle(R.string.search_lyric_dialog_text_entry);
			builder.setView(layout);
			builder.setPositiveButton(R.string.search_dialog_ok,
				new LyricDownloadClickListener(PlayActivity.this, editText));
			builder.setNegativeButton(R.string.search_dialog_cancel,
				new DismissLyricDialogClickListener(PlayActivity.this));
			created = builder.create();
		} else {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(PlayActivity.this).inflate(R.layout.alert_dialog_search_cover, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
			EditText editText = (EditText) layout.findViewById(R.id.etxtArtistName);
			if (!getArtist().equals("<unknown>")) {
				editText.setText(getArtist());
			}
			builder.setTitle("Search cover");
			builder.setView(layout);
			builder.setPositiveButton(R.string.search_dialog_ok,
				new CoverDownloadClickListener(PlayActivity.this, editText));
			builder.setNegativeButton(R.string.search_dialog_cancel,
				new DismissCoverDialogClickListener(PlayActivity.this));
			created = builder.create();
		}
		return created;

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Group 1, item id, order 1, title
		menu.add(1, R.id.menuSearchLyric, 1, getString(R.string.menu_search_lyric)).setIcon(R.drawable.menu_search_lyric);
		menu.add(1, R.id.menuSearchCover, 1, "SearchCover").setIcon(R.drawable.menu_search_pic);
		menu.add(1, R.id.menuHome, 1, "Home").setIcon(R.drawable.ic_menu_home);
		menu.add(1, R.id.menuExit, 1, "Exit").setIcon(R.drawable.menu_exit);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				super.onKeyDown(keyCode, event);
				break;
			case KeyEvent.KEYCODE_HEADSETHOOK:
				// Toggles by the last state set by play or pause; any other value leaves playback
				// unchanged.
				switch (PlayerState.playState) {
					case 1:
						PlayerState.paused = true;
						pause();
						break;
					case 2:
						PlayerState.paused = false;
						play();
						break;
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				// Only the next key is guarded; a failure in playNext shows a toast and relaunches
				// this screen.
				try {
					PlayerState.paused = false;
					playNext();
				} catch (Exception e) {
					// The relaunch carries no extras, so onCreate falls back to PlayerState.
					Toast.makeText(this, getString(R.string.player_data_falied), Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(PlayActivity.this, PlayActivity.class);
					startActivity(intent);
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				PlayerState.paused = false;
				playPrevious();
				break;
			case KeyEvent.KEYCODE_MENU:
				openOptionsMenu();
				break;
			default:
				break;
		}
		return true; // Do not perform the normal key handling
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuSearchLyric:
				showDialog(1);
				break;
			case R.id.menuSearchCover:
				showDialog(2);
				break;
			case R.id.menuHome:
				Intent intent = new Intent();
				intent.setClass(PlayActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.menuExit:
				// Setting paused before leaving keeps the next onStart from resuming playback,
				// unless fresh extras arrive.
				PlayerState.paused = true;
				pause();
				Intent i = new Intent(Intent.ACTION_MAIN);
				// Opens the home screen with FLAG_ACTIVITY_CLEAR_TOP, and this activity finishes.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				finish();
				break;
		}
		return true;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		removeDialog(id);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startPlayback();
		try {
			if (!PlayerState.paused) {
				play();
			} else if (started) {
				play();
			}
		} catch (Exception er) {
			play();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the receiver is released; no stop op is sent, so the service keeps playing while
		// the screen is hidden.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}

}
