/*
 * Drives the player screen and its playback service through Robolectric, with the local library
 * read from MediaStore and the online lyric and cover lookups answered by the MusicSite stub. Each
 * test opens PlayActivity with an intent shaped like the library screen's, then calls
 * Host.deliverServices to pass the started service intents to PlayService. Assertions read the
 * screen's views, PlayerState's static fields, the service's MediaPlayer, notifications and the
 * home-screen widget. Lyric and cover downloads run on their own threads, so those tests poll with
 * waitFor, and tearDown waits for those threads to end.
 */
package com.talravex;

import static com.talravex.OnlineTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.talravex.downloader.PlayerState;
import com.talravex.stubs.Host;
import com.talravex.stubs.MusicSite;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The player screen and service: J7–J13 and J15, and PlayActivity's next/previous rules. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The Robolectric application; gives access to the content resolver, system services and
	 * shared preferences.
	 */
	private Application app;
	// media ids and titles of the local songs, in catalog order: Paper Lanterns, Love On The Wire,
	// Harbor Lights, Slow Love Parade, 月光情书
	private int[] ids;
	/**
	 * The title of the song at the same index in ids.
	 */
	private String[] titles;

	/** The phone set up, and the player with no list, stopped, shuffle, repeat-one and pause off. */
	static void resetPlayer() throws Exception {
		Host.setUp();
		// playState is reset to 0 here; the tests below expect 2 after a pause and 1 after
		// playback resumes.
		PlayerState.songIds = null;
		PlayerState.songIndex = 0;
		PlayerState.playState = 0;
		PlayerState.shuffle = false;
		PlayerState.repeatOne = false;
		PlayerState.paused = false;
		PlayerState.playLocked = false;
	}

	@Before
	public void setUp() throws Exception {
		resetPlayer();
		app = RuntimeEnvironment.getApplication();
		// Sorting by _id fixes the catalog order, so index i names the same song in every test.
		Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id", "title" }, null, null, "_id");
		ids = new int[c.getCount()];
		titles = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ids[i] = c.getInt(0);
			titles[i] = c.getString(1);
		}
		c.close();
	}

	@After
	public void tearDown() throws Exception {
		// The screen's lyric and cover threads must not outlive the test (they log requests, write files).
		for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(
				t -> Arrays.toString(t.getStackTrace()).matches(".*(Lyric|Cover)DownloadTask.*")); i++) {
			// Gives up after 100 polls of 50 ms, about 5 s, without failing the test.
			Thread.sleep(50);
		}
	}

	@Test
	public void playSongShowsTimePausesSeeksAndNotifies() throws Exception {
		PlayActivity a = open(1);
		PlayService s = Host.service(PlayService.class);
		assertSong(a, s, 1);
		// Song 1 lasts 242000 ms, shown as 04:02.
		assertEquals("04:02", text(a, R.id.duration));
		assertEquals(R.drawable.btn_pause, resId(a.findViewById(R.id.playBtn)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Love On The Wire", n.tickerText.toString());
		// ProgressHandler broadcasts the position every 600 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:03", text(a, R.id.playtime));
		// The seek bar's maximum is the song's length in milliseconds.
		assertTrue(a.seekBar.getProgress() >= 3000 && a.seekBar.getMax() == 242000);

		a.findViewById(R.id.playBtn).performClick();
		Host.deliverServices();
		assertFalse(s.mediaPlayer.isPlaying());
		assertEquals(2, PlayerState.playState);
		assertEquals(R.drawable.btn_play, resId(a.findViewById(R.id.playBtn)));
		// Pausing removes the playing notification.
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		a.findViewById(R.id.playBtn).performClick();
		Host.deliverServices();
		assertTrue(s.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_pause, resId(a.findViewById(R.id.playBtn)));

		// a drag: touch (pause), move by the user (seek), release (play)
		SeekBar.OnSeekBarChangeListener drag = shadowOf(a.seekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(a.seekBar);
		// 120000 ms is shown as 02:00; the true flag marks the change as coming from the user,
		// which is what makes it a seek.
		drag.onProgressChanged(a.seekBar, 120000, true);
		drag.onStopTrackingTouch(a.seekBar);
		Host.deliverServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(s.mediaPlayer.isPlaying());
		assertEquals("02:00", text(a, R.id.playtime));

		MediaPlayer player = s.mediaPlayer;
		s.onDestroy(); // the system ends the service
		// onDestroy must release the MediaPlayer, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void nextPreviousSwipeKeysShuffleRepeatAndSongEnd() throws Exception {
		PlayActivity a = open(0);
		PlayService s = Host.service(PlayService.class);
		// From song 0 of five, previous wraps to index 4.
		a.findViewById(R.id.latestBtn).performClick(); // wraps to the last
		Host.deliverServices();
		assertSong(a, s, 4);
		a.findViewById(R.id.nextBtn).performClick(); // wraps to the first
		Host.deliverServices();
		assertSong(a, s, 0);
		// The finger moves from x 400 to x 100, right to left, which steps to the next song.
		swipe(a, 400, 100); // right to left: next
		assertSong(a, s, 1);
		swipe(a, 100, 400);
		assertSong(a, s, 0);
		a.onKeyDown(KeyEvent.KEYCODE_MEDIA_NEXT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		Host.deliverServices();
		assertSong(a, s, 1);
		a.onKeyDown(KeyEvent.KEYCODE_MEDIA_PREVIOUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
		Host.deliverServices();
		assertSong(a, s, 0);

		// The repeat toggle is the view with id lyricBtn.
		View shuffle = a.findViewById(R.id.shuffleBtn), repeat = a.findViewById(R.id.lyricBtn);
		shuffle.performClick();
		assertTrue(PlayerState.shuffle);
		assertEquals(R.drawable.ic_mp_shuffle_on_btn, resId(shuffle));
		assertEquals(a.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());
		shuffle.performClick();
		assertFalse(PlayerState.shuffle);
		assertEquals(R.drawable.ic_mp_shuffle_off_btn, resId(shuffle));
		assertEquals(a.getString(R.string.shuffle_off), ShadowToast.getTextOfLatestToast());
		repeat.performClick();
		assertTrue(PlayerState.repeatOne);
		assertEquals(R.drawable.ic_menu_repeat_once, resId(repeat));
		assertEquals(a.getString(R.string.repeat_once), ShadowToast.getTextOfLatestToast());
		repeat.performClick();
		assertFalse(PlayerState.repeatOne);
		assertEquals(R.drawable.ic_menu_repeat_all, resId(repeat));
		assertEquals(a.getString(R.string.repeat_all), ShadowToast.getTextOfLatestToast());

		// the song plays to its end: the service goes on with the next, the screen follows ("update")
		s.mediaPlayer.seekTo(s.mediaPlayer.getDuration() - 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSong(a, s, 1);
		// The screen's own position follows the service to index 1.
		assertEquals(1, a.position);
		repeat.performClick(); // repeat one: the song's end plays it again
		s.mediaPlayer.seekTo(s.mediaPlayer.getDuration() - 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSong(a, s, 1);
		// A position under one second shows the song started again instead of moving on.
		assertTrue(s.mediaPlayer.getCurrentPosition() < 1000);
	}

	@Test
	public void nextWithOneSongReplaysItAndRepeatOneKeepsThePosition() throws Exception {
		// The list holds only song 0, at position 0.
		PlayActivity a = open(0, 0);
		PlayService s = Host.service(PlayService.class);
		// Five seconds of playback move the position well past 1000 ms, so a later reading under
		// 1000 proves the song was restarted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		a.findViewById(R.id.nextBtn).performClick();
		// Peeked before delivery: the service intent carries the list length, here 1.
		assertEquals(1, shadowOf(app).peekNextStartedService().getIntExtra("length", -1));
		Host.deliverServices();
		assertSong(a, s, 0);
		assertTrue(s.mediaPlayer.getCurrentPosition() < 1000);

		a = open(2);
		s = Host.service(PlayService.class);
		// One tap on the repeat toggle turns repeat-one on, as the previous test showed.
		a.findViewById(R.id.lyricBtn).performClick(); // repeat one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		a.findViewById(R.id.nextBtn).performClick();
		Host.deliverServices();
		assertSong(a, s, 2);
		assertTrue(s.mediaPlayer.getCurrentPosition() < 1000);
		a.findViewById(R.id.latestBtn).performClick();
		Host.deliverServices();
		// With repeat-one on, previous also stays on song 2.
		assertSong(a, s, 2);
	}

	@Test
	public void lyricStoredFetchedSearchedOrMissing() throws Exception {
		File dir = ext("MP3Downloads/lyric");
		dir.mkdirs();
		Files.write(new File(dir, "Paper Lanterns.txt").toPath(), "stored words".getBytes(StandardCharsets.UTF_8));
		// Position 0 of the list made of songs 0, 1 and 2: Paper Lanterns, Love On The Wire,
		// Harbor Lights.
		PlayActivity a = open(0, 0, 1, 2);
		// The stored text is shown with a line break added after it.
		assertEquals("stored words\n", a.lyricText.getText().toString());
		a.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> a.lyricText.getText().toString().contains("Your voice came down the wire"));
		assertTrue(MusicSite.requests().contains("GET http://mp3.sogou.com/lyric.so?query=Love+On+The+Wire"));
		// Fetched words are saved under the song's title, so the next visit reads the file and
		// makes no request.
		assertTrue(read(new File(dir, "Love On The Wire.txt")).contains("crackling like a winter fire"));
		// Exactly one lyric request: the stored song caused none.
		assertEquals(1, MusicSite.requests().stream().filter(r -> r.contains("lyric.so")).count());
		a.findViewById(R.id.nextBtn).performClick(); // Harbor Lights: none on the site
		waitFor(() -> a.lyricText.getText().toString().equals(a.getString(R.string.no_search_lyric)));

		shadowOf(a).clickMenuItem(R.id.menuSearchLyric);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = dialog.findViewById(R.id.etxtSongName);
		// The search box starts with the title of the song now playing.
		assertEquals("Harbor Lights", box.getText().toString());
		box.setText("Paper Lanterns");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.lyricText.getText().toString().contains("Paper lanterns on the river"));
		// The words found for the typed title are saved under the playing song's name, not under
		// the title searched for.
		assertTrue(read(new File(dir, "Harbor Lights.txt")).contains("light them one by one"));
	}

	@Test
	public void coverStoredFetchedSearchedOrMissing() throws Exception {
		File dir = ext("MP3Downloads/cover");
		png(new File(dir, "Paper Lanterns.png"), 10);
		// Position 0 of the list made of songs 0, 1 and 3: Paper Lanterns, Love On The Wire, Slow
		// Love Parade.
		PlayActivity a = open(0, 0, 1, 3);
		// A stored 10 px picture is shown without asking the site.
		assertEquals(10, width(a.coverImage.getDrawable()));
		a.findViewById(R.id.nextBtn).performClick();
		waitFor(() -> siteCover(a.coverImage));
		assertTrue(new File(dir, "Love On The Wire.png").exists());
		// Covers are searched by artist name, not by title, and only once.
		assertEquals(1, MusicSite.requests().stream().filter(r -> r.contains("pics?") && r.endsWith("query=Mira+Vale")).count());
		a.findViewById(R.id.nextBtn).performClick(); // Dex Armitage: no picture on the site
		waitFor(() -> resId(a.coverImage) == R.drawable.play_pic);

		shadowOf(a).clickMenuItem(R.id.menuSearchCover);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText box = dialog.findViewById(R.id.etxtArtistName);
		// The search box starts with the artist of the song now playing.
		assertEquals("Dex Armitage", box.getText().toString());
		box.setText("The Quiet Ferns");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> siteCover(a.coverImage));
		// The picture found for the typed artist is saved under the playing song's title.
		assertTrue(new File(dir, "Slow Love Parade.png").exists());
	}

	@Test
	public void volumeKeysStepTheMusicVolumeOnRelease() throws Exception {
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// One step below the maximum, so one step up reaches it and a second one has no room.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		PlayActivity a = open(0);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A key press alone changes nothing; the volume moves only when the key is released.
		assertEquals(max - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		for (int i = 0; i < 2; i++) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		}
		// Two releases raise the volume by only one step: it stops at the maximum.
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(max - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ringingPausesAndIdleResumesUnlessTheUserPaused() throws Exception {
		open(0);
		PlayService s = Host.service(PlayService.class);
		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(s.mediaPlayer.isPlaying());
		// A ringing call pauses playback and sets playState to 2.
		assertEquals(2, PlayerState.playState);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(s.mediaPlayer.isPlaying());
		// Returning to idle resumes playback and sets playState back to 1.
		assertEquals(1, PlayerState.playState);

		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK); // the user pauses with the headset
		Host.deliverServices();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		// After a pause by the user, the call's end does not start playback again.
		assertFalse(s.mediaPlayer.isPlaying());
	}

	@Test
	public void mediaButtonsPlayPauseAndMoveOverTheWholeLibrary() throws Exception {
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK); // no list yet: the library becomes the list
		// The library's order in the list need not match _id order, so a sorted copy is compared
		// with ids.
		int[] list = PlayerState.songIds.clone();
		Arrays.sort(list);
		assertTrue(Arrays.equals(ids, list));
		// deliverServices reports one service intent, the one that starts playback.
		assertEquals(1, Host.deliverServices());
		PlayService s = Host.service(PlayService.class);
		assertTrue(s.mediaPlayer.isPlaying());
		assertEquals(PlayerState.songIds[0], PlayerState.playingId);
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		Host.deliverServices();
		assertFalse(s.mediaPlayer.isPlaying());
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
		Host.deliverServices();
		assertTrue(s.mediaPlayer.isPlaying());
		mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		Host.deliverServices();
		// Next moves playback to the list's second entry and keeps playing.
		assertEquals(PlayerState.songIds[1], PlayerState.playingId);
		assertTrue(s.mediaPlayer.isPlaying());
		mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		Host.deliverServices();
		assertEquals(PlayerState.songIds[0], PlayerState.playingId);
		assertTrue(s.mediaPlayer.isPlaying());
	}

	@Test
	public void mediaButtonWithAnEmptyLibraryTellsTheUser() {
		// Deleting every row leaves the library empty.
		app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK); // a dialog here has no window and throws
		assertTrue(ShadowToast.showedToast(app.getString(R.string.empty)));
	}

	@Test
	public void widgetShowsSongSingerCoverAndPlayState() throws Exception {
		// The saved cover is 10 px wide, so the widget's image can be told apart from a 48 px site
		// picture or the default.
		png(new File(ext("MP3Downloads/cover"), "Love On The Wire.png"), 10); // where the screen saves covers
		PlayActivity a = open(1);
		AppWidgetManager wm = AppWidgetManager.getInstance(app);
		// The widget is created after the song started, so its first content comes from the pause
		// below.
		int widget = shadowOf(wm).createWidget(WidgetProvider.class, R.layout.widget);
		a.findViewById(R.id.playBtn).performClick(); // pause on the screen
		Host.deliverServices();
		View v = shadowOf(wm).getViewFor(widget);
		assertEquals("Love On The Wire", ((TextView) v.findViewById(R.id.songName)).getText().toString());
		assertEquals("Mira Vale", ((TextView) v.findViewById(R.id.artistName)).getText().toString());
		assertEquals(10, width(((ImageView) v.findViewById(R.id.imageCover)).getDrawable()));
		// While paused, the widget shows the play button.
		assertEquals(R.drawable.btn_widget_play, resId(v.findViewById(R.id.imgbtnPlay)));
		mediaKey(KeyEvent.KEYCODE_HEADSETHOOK); // play
		Host.deliverServices();
		assertEquals(R.drawable.btn_widget_pause, resId(v.findViewById(R.id.imgbtnPlay)));
	}

	/** Opens the player as MusicsActivity.playSong does, on the given songs (default all), and delivers the service intents. */
	private PlayActivity open(int position, int... songs) {
		// With no songs given, the list is all five catalog songs in order.
		if (songs.length == 0) songs = new int[] { 0, 1, 2, 3, 4 };
		int[] list = new int[songs.length];
		String[] names = new String[songs.length];
		for (int i = 0; i < songs.length; i++) {
			// songs holds catalog indices; position below indexes this list, not the catalog.
			list[i] = ids[songs[i]];
			names[i] = titles[songs[i]];
		}
		Intent intent = new Intent(app, PlayActivity.class).putExtra("_ids", list).putExtra("_titles", names)
				.putExtra("position", position);
		// setup() runs the activity through create, start and resume, which starts the service.
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		Host.deliverServices();
		// Runs the main-thread work posted by the service, so the screen shows the new song before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The screen shows and the service plays local song i. */
	private void assertSong(PlayActivity a, PlayService s, int i) {
		// Idles first so the screen's pending updates land before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(titles[i], text(a, R.id.name));
		assertEquals(ids[i], PlayerState.playingId);
		assertTrue(s.mediaPlayer.isPlaying());
	}

	private void swipe(PlayActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Three events 20 ms apart at the same height; only the horizontal direction from fromX to
		// toX decides between next and previous.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
		Host.deliverServices();
	}

	private void call(int state) {
		// Sets the state the receiver will read, then sends the broadcast that tells it the call
		// state changed.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Runs the receiver before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A media button press as the system sends it (ordered, to RemoteControlReceiver from the manifest). */
	private void mediaKey(int code) {
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(PlayActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int resId(View image) {
		// Gives the drawable resource id the image was built from, so buttons and the default
		// cover can be compared with R.drawable values.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static int width(Drawable d) {
		// Returns -1 for any drawable that is not a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The 48 px picture the image site makes (play_pic has that size too). */
	private static boolean siteCover(ImageView v) {
		// The size alone cannot tell the two apart, so the image must also not come from play_pic.
		return width(v.getDrawable()) == 48 && resId(v) != R.drawable.play_pic;
	}

	private static File ext(String path) {
		// Resolves a path under external storage, where the app keeps downloads, lyrics and
		// covers.
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void png(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		// Writes a blank square image of the given size and creates the parent directories it
		// needs.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", f);
	}
}
