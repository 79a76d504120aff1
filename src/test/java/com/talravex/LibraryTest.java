/*
 * Robolectric tests that drive the local library screens as a user would. Each screen is opened
 * with the intent that the previous screen actually started, rows and dialogs are tapped, and both
 * the rows on screen and the MediaStore rows behind them are checked. setUp resets the static
 * PlayerState fields because they outlive any one activity, and a sort order, playing id or
 * headset flag from one test would otherwise change another test's lists. The row helpers ask the
 * adapter for fresh views instead of reading laid-out children, so they see data before layout.
 * count and insertPlaylist use the content resolver directly to prepare and verify state without
 * the UI.
 */
package com.talravex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.talravex.downloader.PlayerState;
import com.talravex.stubs.Host;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The local library (J1–J6), volume keys in the song list (J11), settings (J14) and home (J21). */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * The audio table that every song count, delete and direct update in these tests targets.
	 */
	static final Uri MEDIA = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	Context app;
	ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// Static state survives from test to test in one run, so a sort picked in
		// sortReloadsTheListInTheChosenOrder would reorder the lists every later test asserts on.
		PlayerState.sortOrder = "_id DESC"; // its first value
		PlayerState.playingId = 0;
		// Cleared so that no play list from an earlier test is taken as the current one.
		PlayerState.songIds = null;
		PlayerState.songTitles = null;
		PlayerState.headsetMode = false;
	}

	// Host's media ids: 1 Paper Lanterns, 2 Love On The Wire, 3 Harbor Lights, 4 Slow Love Parade, 5 月光情书

	@Test
	public void songsListTitleSingerAndTimeAndAnEmptyLibrarySaysSo() {
		// With "_id DESC" the rows run from id 5 down to id 1, so the last song inserted is listed
		// first.
		MusicsActivity songs = songs();
		assertEquals(Arrays.asList("月光情书|林小雨|04:10", "Slow Love Parade|Dex Armitage|02:58",
				"Harbor Lights|The Quiet Ferns|03:15", "Love On The Wire|Mira Vale|04:02",
				"Paper Lanterns|Mira Vale|03:41"), rows(songs.listView));

		// A null where clause deletes every audio row, leaving the library empty.
		resolver.delete(MEDIA, null, null);
		// The screen that is already open must reload on the broadcast, not only screens opened
		// later.
		app.sendBroadcast(new Intent("com.talravex.list")); // the list on screen empties too
		idle();
		assertEquals(0, songs.listView.getCount());
		// A list opened on an empty library shows the empty message in a dialog and never sets an
		// adapter, so the adapter is null rather than empty.
		MusicsActivity empty = songs();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.empty), shadowOf(dialog).getMessage().toString());
		assertNull(empty.listView.getAdapter());
	}

	@Test
	public void sortReloadsTheListInTheChosenOrder() {
		MusicsActivity songs = songs();
		// The sort is chosen from the options menu and then from a list dialog whose item index
		// picks the order.
		shadowOf(songs).clickMenuItem(R.id.menuSort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // by title
		// The chosen order is written to the shared static, which is why a list opened afterwards
		// keeps it.
		assertEquals("title ASC", PlayerState.sortOrder);
		assertEquals(Arrays.asList("Harbor Lights", "Love On The Wire", "Paper Lanterns", "Slow Love Parade", "月光情书"),
				titles(songs.listView));
		// the taps act on the rows as shown
		assertEquals(titles(songs.listView), Arrays.asList(songs.titles));

		shadowOf(songs).clickMenuItem(R.id.menuSort);
		// Oldest first is ascending _id, so the rows run from id 1 to id 5.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "time asc": oldest first
		assertEquals(Arrays.asList("Paper Lanterns", "Love On The Wire", "Harbor Lights", "Slow Love Parade", "月光情书"),
				titles(songs.listView));
		// the order stays for the next list
		assertEquals("Paper Lanterns", titles(songs().listView).get(0));
	}

	@Test
	public void artistsListEachOnceAndATapListsOnlyTheirSongs() {
		// click returns the intent the Artists button started, and open checks that the intent
		// names ArtistsActivity before building it.
		Intent toArtists = click(open(MusicMainActivity.class, null), R.id.btnArtists);
		ArtistsActivity artists = open(ArtistsActivity.class, toArtists);
		ListView list = artists.getListView();
		// Each artist appears once, even the one with two songs, and the names are in alphabetical
		// order.
		assertEquals(Arrays.asList("Dex Armitage", "Mira Vale", "The Quiet Ferns", "林小雨"), texts(list, R.id.txtArtist));

		// Row 1 is the artist with ids 1 and 2; those songs keep the default newest-first order,
		// so id 2 comes before id 1.
		MusicsActivity songs = open(MusicsActivity.class, tap(artists, list, 1));
		assertEquals(Arrays.asList("Love On The Wire|Mira Vale|04:02", "Paper Lanterns|Mira Vale|03:41"),
				rows(songs.listView));
	}

	@Test
	public void albumsListWithSingerAndATapListsOnlyThatAlbum() {
		Intent toAlbums = click(open(MusicMainActivity.class, null), R.id.btnAlbums);
		AlbumsActivity albums = open(AlbumsActivity.class, toAlbums);
		ListView list = albums.getListView();
		// Five songs give only three album rows, in alphabetical order, each showing a singer.
		assertEquals(Arrays.asList("Love 2012", "Love Letters", "Low Tide"), texts(list, R.id.album));
		assertEquals("林小雨", texts(list, R.id.mysinger).get(0));
		assertEquals("The Quiet Ferns", texts(list, R.id.mysinger).get(2));

		// Row 1 is the album holding ids 4, 2 and 1, listed newest id first.
		MusicsActivity songs = open(MusicsActivity.class, tap(albums, list, 1));
		assertEquals(Arrays.asList("Slow Love Parade", "Love On The Wire", "Paper Lanterns"), titles(songs.listView));
	}

	@Test
	public void songMenuPlaysSendsAndSearchesTheTappedSong() {
		MusicsActivity songs = songs();
		// Under the default order, row 2 is media id 3.
		AlertDialog menu = songMenu(songs, 2); // Harbor Lights
		// In the library list item 5 adds to a playlist; in a playlist's own list the same slot
		// removes from it.
		assertEquals(app.getString(R.string.add_to_playlist), menu.getListView().getAdapter().getItem(5).toString());

		shadowOf(menu).clickOnItem(0); // play
		Intent play = shadowOf(songs).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the ids of the whole list as shown, plus the tapped row's position,
		// so playback can go on through the list. The ids are reversed because the order is _id
		// DESC.
		assertArrayEquals(new int[] { 5, 4, 3, 2, 1 }, play.getIntArrayExtra("_ids"));
		assertEquals("Harbor Lights", play.getStringArrayExtra("_titles")[2]);
		assertEquals(2, play.getIntExtra("position", -1));

		// A fresh menu is raised for each action, and the helper checks each time that its title
		// is the tapped row's title.
		shadowOf(songMenu(songs, 2)).clickOnItem(2); // send
		Intent chooser = shadowOf(songs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser and travels inside it as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/mp3", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		// The stream is a file URI for the tapped row's own path; comparing File objects avoids
		// false mismatches from how the path string is written.
		assertEquals(new File(songs.filePaths[2]), new File(stream.getPath()));
		assertEquals("Harbor Lights.mp3", new File(stream.getPath()).getName());

		shadowOf(songMenu(songs, 2)).clickOnItem(3); // research
		Intent search = shadowOf(songs).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Harbor Lights", search.getStringExtra("songname"));
		// Searching for the song also finishes the song list.
		assertTrue(songs.isFinishing());
	}

	@Test
	public void songMenuDeletesEditsTagsAndAddsToAPlaylist() {
		// The playlist is created before the list opens so that the add-to-playlist chooser offers
		// it.
		long playlist = insertPlaylist("Road Trip");
		MusicsActivity songs = songs();
		File harbor = new File(songs.filePaths[2]);

		shadowOf(songMenu(songs, 2)).clickOnItem(1); // delete asks first
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.removeSong), shadowOf(confirm).getMessage().toString());
		// Nothing is removed until the confirmation dialog's positive button is pressed.
		assertTrue(harbor.exists());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming removes the file, the media row and the row on screen; the remaining rows
		// keep the _id DESC order.
		assertFalse(harbor.exists());
		assertEquals(0, count(MEDIA, "_id=3"));
		assertEquals(Arrays.asList("月光情书", "Slow Love Parade", "Love On The Wire", "Paper Lanterns"), titles(songs.listView));

		// After the delete, row 0 is id 5, and the edit dialog is prefilled from that row's title,
		// album and singer.
		shadowOf(songMenu(songs, 0)).clickOnItem(4); // edit tags, filled from the row
		Dialog edit = ShadowDialog.getLatestDialog();
		EditText title = (EditText) edit.findViewById(R.id.etxtSongName);
		EditText artist = (EditText) edit.findViewById(R.id.etxtArtist);
		assertEquals("月光情书", title.getText().toString());
		assertEquals("Love 2012", ((EditText) edit.findViewById(R.id.etxtAlbum)).getText().toString());
		assertEquals("林小雨", artist.getText().toString());
		title.setText("Moonlight Letter");
		artist.setText("Lin Xiaoyu");
		((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only the fields that were typed into change; the album keeps its old value in the stored
		// row.
		assertEquals(1, count(MEDIA, "_id=5 AND title='Moonlight Letter' AND artist='Lin Xiaoyu' AND album='Love 2012'"));
		assertEquals("Moonlight Letter|Lin Xiaoyu|04:10", rows(songs.listView).get(0));
		// Row 1 is now id 4; a dialog left filled from the previous edit would fail this check.
		shadowOf(songMenu(songs, 1)).clickOnItem(4); // a second edit is filled from its own row
		assertEquals("Slow Love Parade", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxtSongName)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		shadowOf(songMenu(songs, 1)).clickOnItem(5); // add Slow Love Parade to a playlist
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser lists the existing playlists by name, and item 0 is the one inserted above.
		assertEquals("Road Trip", chooser.getListView().getAdapter().getItem(0).toString());
		shadowOf(chooser).clickOnItem(0);
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		// The playlist was empty, so the new member gets play order 0.
		assertEquals(1, count(members(playlist), "audio_id=4 AND play_order=0")); // the play order is the member count
	}

	@Test
	public void playlistsAreAddedRenamedAndDeleted() {
		// A playlist with media ids 3 and 1 exists before the screen opens, so the first row is
		// read from the store.
		insertPlaylist("Morning", 3, 1);
		Intent toLists = click(open(MusicMainActivity.class, null), R.id.btnPlayLists);
		PlayListsActivity lists = open(PlayListsActivity.class, toLists);
		ListView list = (ListView) lists.findViewById(R.id.playlists);
		assertEquals(Arrays.asList("Morning"), texts(list, R.id.playlist_name));

		// Options item 1 (a plain id, not a resource id) opens the add dialog.
		shadowOf(lists).clickMenuItem(1); // add new: an empty name box
		EditText name = nameBox();
		assertEquals("", name.getText().toString());
		name.setText("Evening");
		// save presses the positive button and idles so that the reload reaches the list before
		// the rows are read.
		save();
		assertEquals(Arrays.asList("Morning", "Evening"), texts(list, R.id.playlist_name));

		// Row 1, context item 0, renames; the box is prefilled with the current name.
		contextMenu(list, 1, 0); // rename, filled with the name
		name = nameBox();
		assertEquals("Evening", name.getText().toString());
		name.setText("Night");
		save();
		assertEquals(Arrays.asList("Morning", "Night"), texts(list, R.id.playlist_name));
		// A rename updates the existing row rather than inserting one, so there are still two
		// playlists.
		assertEquals(2, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null));

		// Row 0, context item 1, asks before deleting.
		contextMenu(list, 0, 1); // delete, after YES
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.removePlaylist), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Night"), texts(list, R.id.playlist_name));
		assertEquals(0, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name='Morning'"));
		// The add dialog must not carry over the text from the earlier rename.
		shadowOf(lists).clickMenuItem(1); // a second add new: the box is empty again
		assertEquals("", nameBox().getText().toString());
	}

	@Test
	public void aPlaylistListsItsSongsAndOneIsRemovedFromIt() {
		// a deleted playlist first, so ids no longer follow the row numbers
		resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id=" + insertPlaylist("Gone"), null);
		// After the deleted playlist, row 1 is Morning, whose id is not the row number plus one,
		// so code that worked the id out from the position would open the wrong playlist.
		insertPlaylist("Evening", 2);
		long morning = insertPlaylist("Morning", 3, 1);
		PlayListsActivity lists = open(PlayListsActivity.class, null);
		ListView list = (ListView) lists.findViewById(R.id.playlists);
		Intent toSongs = tap(lists, list, 1);
		// The playlist id travels as an int extra named "playlists".
		assertEquals(morning, toSongs.getIntExtra("playlists", 0));
		MusicsActivity songs = open(MusicsActivity.class, toSongs);
		// Members are listed in play order: id 3 first (order 0), then id 1 (order 1).
		assertEquals(Arrays.asList("Harbor Lights|The Quiet Ferns|03:15", "Paper Lanterns|Mira Vale|03:41"),
				rows(songs.listView));
		shadowOf(songMenu(songs, 1)).clickOnItem(4); // tags edited here: the list stays this playlist
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxtSongName)).setText("Paper Boats");
		save();
		// Reloading after the edit keeps the playlist filter and shows the new title.
		assertEquals(Arrays.asList("Harbor Lights", "Paper Boats"), titles(songs.listView));

		AlertDialog menu = songMenu(songs, 0);
		assertEquals(app.getString(R.string.remove_from_playlist), menu.getListView().getAdapter().getItem(5).toString());
		shadowOf(menu).clickOnItem(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Paper Boats"), titles(songs.listView));
		// Removing deletes only the membership row.
		assertEquals(0, count(members(morning), "audio_id=3"));
		assertEquals(1, count(MEDIA, "_id=3")); // the song stays in the library
	}

	@Test
	public void listBroadcastReloadsTheListAsTheScreenLoadedIt() {
		// PlayService sends "com.talravex.list" when a song starts
		Intent toArtists = click(open(MusicMainActivity.class, null), R.id.btnArtists);
		ArtistsActivity artists = open(ArtistsActivity.class, toArtists);
		// ArtistsActivity is opened through the home screen's button, so the artist list gets the
		// same extras the app sends.
		MusicsActivity byArtist = open(MusicsActivity.class, tap(artists, artists.getListView(), 1)); // Mira Vale
		// This playlist starts with media id 3 only.
		long morning = insertPlaylist("Morning", 3);
		PlayListsActivity lists = open(PlayListsActivity.class, null);
		MusicsActivity inPlaylist = open(MusicsActivity.class, tap(lists, (ListView) lists.findViewById(R.id.playlists), 0));

		ContentValues v = new ContentValues();
		v.put("title", "Paper Boats");
		// Direct store changes, made without the UI, so only the broadcast can bring them onto the
		// screens.
		resolver.update(MEDIA, v, "_id=1", null);
		v = new ContentValues();
		v.put("audio_id", 4);
		v.put("play_order", 1);
		// Adds id 4 as the second member, at play order 1.
		resolver.insert(members(morning), v);
		// One broadcast has to reload both open lists, each with its own filter: one artist, one
		// playlist.
		app.sendBroadcast(new Intent("com.talravex.list"));
		idle();
		// The artist's list keeps _id DESC order: id 2, then the renamed id 1.
		assertEquals(Arrays.asList("Love On The Wire", "Paper Boats"), titles(byArtist.listView));
		assertEquals(Arrays.asList("Harbor Lights", "Slow Love Parade"), titles(inPlaylist.listView));
	}

	@Test
	public void volumeKeysStepTheMusicVolumeOnRelease() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting one step below the top means two raises must stop at max.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
		MusicsActivity songs = songs();
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC)); // no step past the top
		// A key press alone changes nothing; the volume moves only when the key is released.
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		songs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Two releases lower the volume by two steps from max.
		assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void headsetControlCheckBoxKeepsTheStatusPreference() {
		// The file and key that the settings screen reads and writes.
		SharedPreferences prefs = app.getSharedPreferences("com.talravex.headsetControl", 0);
		MainActivity main = open(MainActivity.class, null);
		// Home row 4 opens the settings screen.
		Intent toSettings = tap(main, (ListView) main.findViewById(R.id.mainList), 4);
		CheckBox box = headsetBox(open(SetActivity.class, toSettings));
		// With no stored key the box is checked, so the default is true.
		assertTrue(box.isChecked()); // on by default
		assertFalse(prefs.contains("status"));
		// Each click stores the new state and copies it into PlayerState.headsetMode.
		box.performClick();
		assertFalse(prefs.getBoolean("status", true));
		assertFalse(PlayerState.headsetMode);
		box.performClick();
		assertTrue(prefs.getBoolean("status", false));
		assertTrue(PlayerState.headsetMode);

		// A stored false is what a newly built settings screen shows.
		prefs.edit().putBoolean("status", false).commit();
		assertFalse(headsetBox(open(SetActivity.class, toSettings)).isChecked());
	}

	@Test
	public void homeOpensEachSectionAndHomeMenuReturns() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		ListView list = (ListView) main.findViewById(R.id.mainList);
		// The home rows in the order they are shown.
		Class<?>[] sections = { MusicMainActivity.class, SearchActivity.class, ChartsActivity.class,
				DingActivity.class, SetActivity.class };
		// An equal count ensures there is no extra unchecked row.
		assertEquals(sections.length, list.getAdapter().getCount());
		for (int i = 0; i < sections.length; i++) {
			assertEquals(sections[i].getName(), tap(main, list, i).getComponent().getClassName());
		}

		DingActivity ding = open(DingActivity.class, tap(main, list, 3));
		// The Home menu item starts MainActivity and finishes the current screen.
		shadowOf(ding).clickMenuItem(R.id.menuHome);
		assertEquals(MainActivity.class.getName(), shadowOf(ding).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ding.isFinishing());

		ChartsActivity charts = open(ChartsActivity.class, tap(main, list, 2));
		ListView chartList = charts.getListView();
		RankActivity rank = open(RankActivity.class, tap(charts, chartList, 0));
		// RankActivity fetches its chart off the main thread. The loop idles the main looper and
		// sleeps for up to 100 rounds of 50 ms until songList is set, and it does not fail if the
		// fetch never ends.
		for (int i = 0; i < 100 && rank.songList == null; i++) { // let its chart fetch end
			idle();
			Thread.sleep(50);
		}
		shadowOf(rank).clickMenuItem(R.id.menuHome);
		assertEquals(MainActivity.class.getName(), shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
	}

	// --- helpers ---

	static void idle() {
		// Runs every task waiting on the main looper, so broadcasts, posted work and dialog
		// callbacks take effect before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity with the intent a screen sent, which must name it. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A null intent builds the activity without one; a non-null intent must target the class
		// being built.
		if (intent != null) assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The song list as MusicMainActivity's Songs button opens it. */
	static MusicsActivity songs() {
		// Opening through the real Songs button means the list gets exactly the extras that screen
		// sends.
		return open(MusicsActivity.class, click(open(MusicMainActivity.class, null), R.id.btnSongs));
	}

	/** Clicks a view of the activity and returns the activity it started. */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
		// what was started since the last call.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a list row and returns the activity it started. */
	static Intent tap(Activity activity, ListView list, int row) {
		// The row view is built by the adapter and passed with the row as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps a song row and returns its menu. */
	static AlertDialog songMenu(MusicsActivity songs, int row) {
		tap(songs, songs.listView, row);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The title check shows the dialog belongs to the tapped row.
		assertEquals(songs.titles[row], shadowOf(menu).getTitle().toString());
		return menu;
	}

	/** Long-presses a playlist row and picks an item of its context menu. */
	static void contextMenu(ListView list, int row, int item) {
		idle(); // lays out the reloaded rows
		// getChildAt needs laid-out children, unlike the adapter-built views the text helpers use.
		list.getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	static EditText nameBox() {
		// Reads the name box from whichever dialog was shown last: the add dialog or the rename
		// dialog.
		return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxtPlaylistName);
	}

	static void save() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static CheckBox headsetBox(SetActivity settings) {
		// Relies on the checkbox being the first child of the settings content view.
		return (CheckBox) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The text of one view in each row. */
	static List<String> texts(ListView list, int id) {
		// Builds a new view for every position from the adapter, so rows that are not laid out are
		// read too.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return out;
	}

	static List<String> titles(ListView list) {
		return texts(list, R.id.music);
	}

	/** Each song row as "title|singer|time". */
	static List<String> rows(ListView list) {
		// The three columns are read separately and joined row by row, for example "Harbor
		// Lights|The Quiet Ferns|03:15".
		List<String> out = titles(list), singers = texts(list, R.id.singer), times = texts(list, R.id.time);
		for (int i = 0; i < out.size(); i++) out.set(i, out.get(i) + "|" + singers.get(i) + "|" + times.get(i));
		return out;
	}

	int count(Uri uri, String where) {
		// A count(*) projection returns one row; a null where counts every row; try-with-resources
		// closes the cursor.
		try (Cursor c = resolver.query(uri, new String[] { "count(*)" }, where, null, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	static Uri members(long playlist) {
		// Members URI of the given playlist on the "external" volume.
		return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
	}

	/** A playlist with the given songs, in order; returns its id. */
	long insertPlaylist(String name, int... audioIds) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		// The new playlist's id is the last segment of the URI the insert returns.
		long id = Long.parseLong(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
		for (int i = 0; i < audioIds.length; i++) {
			v = new ContentValues();
			v.put("audio_id", audioIds[i]);
			// Play order is the song's 0-based place in the argument list, so (3, 1) puts id 3
			// first.
			v.put("play_order", i);
			resolver.insert(members(id), v);
		}
		return id;
	}
}
