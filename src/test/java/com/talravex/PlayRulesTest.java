/*
 * Checks the player's step, format and file-name helpers, and the media-button receiver, all
 * without opening the player screen. PlayerState keeps the song list, index and mode flags in
 * static fields that FileUtils reads and moves, so each test sets those fields first and then
 * asserts on where the helpers leave them. The media-button test sends real ordered broadcasts, so
 * the player's receiver and a test receiver with a lower priority see the same key in turn.
 */
package com.talravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import com.talravex.downloader.FileUtils;
import com.talravex.downloader.PlayerState;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the player rests on that need no screen: song stepping, time and name formats, media keys off. */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	@Before
	public void setUp() throws Exception {
		// PlayerState's fields are static and outlive a test, so each test starts from the same
		// empty, stopped state.
		PlayerTest.resetPlayer();
	}

	@Test
	public void nextAndPreviousSongWrapShuffleInRangeRepeatOneStays() {
		PlayerState.songIds = new int[] { 7, 8, 9 };
		PlayerState.songIndex = 2;
		// With three songs, index 2 is the last one, so next wraps to 0 and previous from 0 wraps
		// back to 2.
		FileUtils.nextSong();
		assertEquals(0, PlayerState.songIndex);
		FileUtils.previousSong();
		assertEquals(2, PlayerState.songIndex);
		FileUtils.previousSong();
		assertEquals(1, PlayerState.songIndex);
		FileUtils.nextSong();
		assertEquals(2, PlayerState.songIndex);

		PlayerState.shuffle = true;
		boolean[] seen = new boolean[3];
		// Alternating next and previous 200 times must keep the index inside 0..2 and still reach
		// every index, which shows shuffle draws new places and does not only step back and forth.
		for (int i = 0; i < 200; i++) {
			if (i % 2 == 0) FileUtils.nextSong(); else FileUtils.previousSong();
			assertTrue(PlayerState.songIndex >= 0 && PlayerState.songIndex < 3);
			seen[PlayerState.songIndex] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);

		PlayerState.shuffle = false;
		// With repeat-one on, both next and previous leave the index at 1.
		PlayerState.repeatOne = true;
		PlayerState.songIndex = 1;
		FileUtils.nextSong();
		FileUtils.previousSong();
		assertEquals(1, PlayerState.songIndex);
	}

	@Test
	public void formatDurationShowsMinutesAndSecondsDroppingHours() {
		// 242999 ms is truncated to 242 s, that is 4 min 2 s; the leftover 999 ms never rounds up
		// to 04:03.
		assertEquals("04:02", FileUtils.formatDuration(242999));
		assertEquals("02:05", FileUtils.formatDuration(3725000)); // 1 h 2 min 5 s
	}

	@Test
	public void truncateToBytesKeeps24AsciiOr12CjkWithoutSplitting() throws Exception {
		// Thirty ASCII characters at one byte each: only the first 24 fit the limit.
		String ascii = "abcdefghijklmnopqrstuvwxyz0123";
		assertEquals(ascii.substring(0, 24), FileUtils.truncateToBytes(ascii));
		String cjk = "月光情书月光情书月光情书月光情书";
		// Each of these CJK characters counts as two bytes, so 12 of them fill the same 24-byte
		// limit.
		assertEquals(cjk.substring(0, 12), FileUtils.truncateToBytes(cjk));
		// 23 ASCII bytes plus a two-byte character would make 25, so that character is dropped
		// whole instead of being cut in half.
		assertEquals(ascii.substring(0, 23), FileUtils.truncateToBytes(ascii.substring(0, 23) + "月光"));
		assertEquals("短 title", FileUtils.truncateToBytes("短 title"));
	}

	@Test
	public void uniqueFileNameSkipsFilesAndTmpFilesRenameStripsOnlyTmp() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "MP3Downloads");
		dir.mkdirs();
		String base = dir.getPath() + "/";
		// The directory path ends in "/", so the helper is given a prefix it can join directly
		// with a name and extension.
		assertEquals("song", FileUtils.uniqueFileName(base, "song", ".mp3", 0));
		new File(dir, "song.mp3").createNewFile();
		assertEquals("song(1)", FileUtils.uniqueFileName(base, "song", ".mp3", 0));
		new File(dir, "song(1).mp3.tmp").createNewFile(); // a download still running
		// "song(1).mp3.tmp" counts as taken, so the next free name skips to song(2).
		assertEquals("song(2)", FileUtils.uniqueFileName(base, "song", ".mp3", 0));

		FileUtils.renameTmpFile(base + "song(1).mp3.tmp");
		assertTrue(new File(dir, "song(1).mp3").exists());
		assertFalse(new File(dir, "song(1).mp3.tmp").exists());
		// A path with no ".tmp" suffix leaves the file where it is.
		FileUtils.renameTmpFile(base + "song.mp3");
		assertTrue(new File(dir, "song.mp3").exists());
	}

	@Test
	public void mediaButtonWithHeadsetControlOffPassesTheKeyOn() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> passed = new ArrayList<>();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// The ordered broadcast reaches this receiver only if the player's receiver does not abort
		// it first.
		filter.setPriority(-1); // after RemoteControlReceiver
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed.add(intent);
			}
		}, filter);
		// commit() writes synchronously, so the receiver reads the new setting when the key is
		// sent right after.
		app.getSharedPreferences("com.talravex.headsetControl", 0).edit().putBoolean("status", false).commit();
		mediaKey(app);
		assertEquals(1, passed.size());
		assertNull(shadowOf(app).getNextStartedService());
		// While control is off the key does not build a song list from the library.
		assertNull(PlayerState.songIds);

		app.getSharedPreferences("com.talravex.headsetControl", 0).edit().putBoolean("status", true).commit();
		mediaKey(app);
		assertEquals(1, passed.size()); // taken by the player
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	private static void mediaKey(Application app) {
		// An ordered broadcast, the way the system sends media buttons, so the receivers run one
		// after another by priority.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
		// Runs the queued receivers before the caller asserts on what they did.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
