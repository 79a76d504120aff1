/*
 * Robolectric tests of downloading through DService and of the DingActivity download manager. Each
 * test writes rows straight into download_queue of DownloaderDB and drives the screens by clicking
 * list rows and grid options. It then waits on toasts, list counts or MusicSite request logs.
 * MusicSite plays the remote server. Host.setUp prepares the environment, and the static
 * DownloadTaskMap and DownloadQueue are cleared before each test because they outlive activities.
 * The helpers at the end build rows and partial files from MusicSite's catalog, find rows by queue
 * id and press dialog options by their title text.
 */
package com.talravex;

import static com.talravex.OnlineTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.talravex.downloader.DownloadDatabaseHelper;
import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;
import com.talravex.stubs.Host;
import com.talravex.stubs.MusicSite;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloads (J17) and the download manager (J20). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * External storage root, where MP3Downloads and the partial files are placed.
	 */
	private File ext;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ext = Environment.getExternalStorageDirectory();
		// These static collections are shared by the service and the manager, so tasks left by an
		// earlier test would show up here.
		DownloadTaskMap.tasks.clear();
		DownloadQueue.items.clear();
	}

	/**
	 * J17 and the range rule: a search result's Download queues the song in DService, which fetches
	 * it in five ranges covering each byte of the odd-sized file once, renames the ".tmp" file and
	 * says so in a toast and the notification; the media scanner is asked to add the file (the
	 * protected media-mounted broadcast is refused on a phone), and the pool's threads end.
	 */
	@Test
	public void searchResultDownloadsInFiveRangesAndRenames() throws Exception {
		// Threads alive before the test, so the later check finds only pool threads this download
		// created.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("songname", "Paper Lanterns")).setup().get();
		ListView list = search.findViewById(R.id.searchList);
		// The click below needs a result row, a closed progress dialog and a bound service all at
		// once.
		waitFor(() -> list.getCount() == 1 && !search.progressDialog.isShowing() && search.downloadService != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Item 0 of the result's choice dialog is the download option.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// This first toast uses only the song title. The service's toasts that follow use the full
		// file name.
		assertEquals("(Paper Lanterns) has been added to the download list", ShadowToast.getTextOfLatestToast());
		String name = "Paper Lanterns-Mira Vale.mp3";
		waitFor(() -> ShadowToast.showedToast(name + search.getString(R.string.add_download)));
		// The stored name is "title-singer.mp3", built from the catalog song.
		assertEquals(name, DownloadTaskMap.tasks.values().iterator().next().getFileName());

		waitFor(() -> ShadowToast.showedToast(name + search.getString(R.string.download_success)));
		File done = new File(ext, "MP3Downloads/" + name);
		assertArrayEquals(MusicSite.songs().get(0).mp3(), Files.readAllBytes(done.toPath()));
		// A missing ".tmp" file proves the rename, not a copy.
		assertFalse(new File(done.getPath() + ".tmp").exists());
		// The finished task is removed from the shared task map.
		assertTrue(DownloadTaskMap.tasks.isEmpty());
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
		assertEquals(done.getPath(), scan.getData().getPath());
		// Pool threads are started by the download service, and this waits until all of them have
		// ended.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("pool-") && !before.contains(t)));
		// 25003 bytes = 5 x 5000 + 3: the first three ranges are a byte longer, each starts after the
		// last, and the end past the file is clamped by the site
		List<String> ranges = new ArrayList<>();
		// Copying first keeps the loop safe while the site's thread may still append requests.
		for (String r : new ArrayList<>(MusicSite.requests())) {
			if (r.startsWith("GET http://mp3.sogou.com/file/1.mp3 Range: ")) ranges.add(r.substring(r.indexOf("bytes=")));
		}
		assertEquals(5, ranges.size());
		// The starts step by 5002 three times and then by 5001. The last end, 25003, is one past
		// the file's final byte index, 25002.
		assertEquals(new HashSet<>(Arrays.asList("bytes=0-5001", "bytes=5002-10003", "bytes=10004-15005", "bytes=15006-20006",
				"bytes=20007-25003")), new HashSet<>(ranges));

		List<Notification> shown = shadowOf(Host.service(DService.class).notificationManager).getAllNotifications();
		assertEquals(1, shown.size());
		// The auto-cancel flag marks the single notification as the completed one.
		assertTrue((shown.get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0); // "Complete"
	}

	/**
	 * J20 and its loading rule: the manager lists the stored queue (percent from size and length,
	 * ranges parsed, tasks in memory kept; size, speed, status); its dialog searches
	 * again, pauses, pauses all, deletes with and without the file, restarts and starts all; the
	 * service's broadcasts refresh the list as downloads finish.
	 */
	@Test
	public void managerListsQueueAndItsDialogActsOnTasks() throws Exception {
		row(1, 5, 2, 0, 0, "0,0,0,0,0"); // paused; its zero length must not stop the loading of later rows
		row(2, 6, 1, 0, 0, "0,0,0,0,0"); // running
		row(3, 7, 3, 0, 0, "0,0,0,0,0"); // failed
		row(4, 9, 2, 0, 0, "0,0,0,0,0"); // paused, its file kept on delete
		row(5, 12, 1, 1572864, 3145728, "10,20,30,40,50"); // running, half done, its file deleted on delete
		// Partial files exist only for songs 9 and 12, so a delete with or without the file can be
		// checked.
		File kept = tmp(9), deleted = tmp(12);
		DingActivity ding = Robolectric.buildActivity(DingActivity.class).setup().get();
		ListView list = ding.findViewById(R.id.lv_downloadList);
		assertEquals(5, list.getCount());
		// Rows are found by their queue id text, so the test does not depend on the list's order.
		View half = list.getAdapter().getView(position(list, 5), null, list);
		assertEquals("Tokyo Love Tram-Kaito Mori.mp3", text(half, R.id.txt_filename));
		// 1572864 of 3145728 bytes is 50%. In megabytes, 1572864 / 1048576 = 1.5 and 3145728 /
		// 1048576 = 3.0.
		assertEquals("50%", text(half, R.id.txt_percet));
		assertEquals("1.5M/3.0M", text(half, R.id.txt_progress));
		assertEquals("0k/s", text(half, R.id.txt_speed));
		// Status 3 is shown as "Connection Error" in place of a percent.
		assertEquals("Connection Error", text(list.getAdapter().getView(position(list, 3), null, list), R.id.txt_percet));
		// The stored "10,20,30,40,50" text is parsed into one position per range.
		assertArrayEquals(new long[] { 10, 20, 30, 40, 50 }, DownloadTaskMap.tasks.get(5).getRangePositions());
		// Kept to check that reopening the screen reuses this same object.
		DownloadTask failed = DownloadTaskMap.tasks.get(3);

		// "Search again" opens SearchActivity with "title-singer" as songname and finishes the
		// manager.
		option(ding, list, 3, R.string.dialog_menu_research);
		Intent again = shadowOf(ding).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("Love Signal-Hana Seo", again.getStringExtra("songname"));
		assertTrue(ding.isFinishing());

		ding = Robolectric.buildActivity(DingActivity.class).setup().get();
		assertSame(failed, DownloadTaskMap.tasks.get(3)); // tasks in memory are kept, not reloaded
		ListView list2 = ding.findViewById(R.id.lv_downloadList);
		// Pausing task 5 sets status 2 and leaves task 2 running with status 1.
		option(ding, list2, 5, R.string.dialog_menu_pause);
		assertEquals(2, DownloadTaskMap.tasks.get(5).getStatus());
		assertEquals(1, DownloadTaskMap.tasks.get(2).getStatus());
		// Pause all moves the running task 2 to status 2 as well.
		option(ding, list2, 2, R.string.dialog_menu_pauseall);
		assertEquals(2, DownloadTaskMap.tasks.get(2).getStatus());

		delete(ding, list2, 4, false);
		delete(ding, list2, 5, true);
		assertTrue(kept.exists());
		assertFalse(deleted.exists());
		assertFalse(DownloadTaskMap.tasks.containsKey(4) || DownloadTaskMap.tasks.containsKey(5));
		// Deleting removes both the database rows and the tasks in memory.
		assertEquals(0, rowsIn("WHERE _queueid IN (?, ?)", "4", "5"));
		// Three rows remain after removing queue ids 4 and 5 from five.
		assertEquals(3, list2.getCount());

		option(ding, list2, 3, R.string.dialog_menu_restart);
		// The restarted task leaves the list when the service reports it done.
		waitFor(() -> list2.getCount() == 2); // removed by the service's broadcast when done
		assertTrue(new File(ext, "MP3Downloads/Love Signal-Hana Seo.mp3").exists());
		// Start all runs the two paused tasks left, 1 and 2, and both finish.
		option(ding, list2, 1, R.string.dialog_menu_startall);
		waitFor(() -> list2.getCount() == 0);
		assertTrue(new File(ext, "MP3Downloads/Summer Love Code-Kaito Mori.mp3").exists());
		assertTrue(new File(ext, "MP3Downloads/Neon Love Rain-Hana Seo.mp3").exists());
		// Every finished download also removes its database row.
		assertEquals(0, rowsIn(""));
	}

	/**
	 * J17 when the site ignores Range and sends the whole file (200): no range writes the file's
	 * start at its own offset; the download fails.
	 */
	@Test
	public void siteIgnoringRangesFailsTheDownload() throws Exception {
		// The site then answers each range request with the whole file from byte 0.
		MusicSite.ignoreRange = true;
		row(1, 5, 3, 0, 0, "0,0,0,0,0");
		DingActivity ding = Robolectric.buildActivity(DingActivity.class).setup().get();
		ListView list = ding.findViewById(R.id.lv_downloadList);
		option(ding, list, 1, R.string.dialog_menu_restart);
		waitFor(() -> DownloadQueue.items.isEmpty());
		// The ".tmp" file is left because the download never finished.
		byte[] got = Files.readAllBytes(new File(ext, "MP3Downloads/Summer Love Code-Kaito Mori.mp3.tmp").toPath());
		// Only a prefix of the file's bytes is expected, as long as what was written.
		assertArrayEquals(Arrays.copyOf(MusicSite.songs().get(4).mp3(), got.length), got);
		// The failed task is left listed with status shown as an error.
		assertEquals("Connection Error", text(list.getAdapter().getView(0, null, list), R.id.txt_percet));
	}

	/**
	 * J20's starts: a file that cannot be opened fails and frees its download slot; a task counts as
	 * started at once, so Start all while the site is slow starts each song once; the closed screen
	 * lets its service connection go.
	 */
	@Test
	public void managerStartsEachTaskOnceAndFreesSlots() throws Exception {
		// Three paused tasks and one failed task whose partial file is replaced by a folder.
		row(1, 5, 2, 0, 0, "0,0,0,0,0");
		row(2, 6, 2, 0, 0, "0,0,0,0,0");
		row(3, 7, 2, 0, 0, "0,0,0,0,0");
		row(4, 9, 3, 0, 0, "0,0,0,0,0");
		File blocked = tmp(9);
		blocked.delete();
		// Opening the partial file then fails, so the restart must end in the failed toast.
		blocked.mkdir(); // a folder where the file goes
		ActivityController<DingActivity> screen = Robolectric.buildActivity(DingActivity.class).setup();
		DingActivity ding = screen.get();
		ListView list = ding.findViewById(R.id.lv_downloadList);
		option(ding, list, 4, R.string.dialog_menu_restart);
		waitFor(() -> ShadowToast.showedToast(blocked.getName().replace(".tmp", "") + ding.getString(R.string.download_failed)));
		// The failed start must free its queue slot, leaving the queue empty.
		assertTrue(DownloadQueue.items.isEmpty());

		// While held, downloads stay in the connecting stage, so a second start would be caught as
		// a second request.
		MusicSite.held = true; // a slow site: the downloads stay connecting
		option(ding, list, 1, R.string.dialog_menu_start);
		option(ding, list, 2, R.string.dialog_menu_start);
		// Start all picks this task, and the check below counts a request per song so that 1 and 2
		// are not started again.
		option(ding, list, 3, R.string.dialog_menu_startall); // 1 and 2 already count as started
		MusicSite.held = false;
		waitFor(() -> list.getCount() == 1);
		for (int song = 5; song <= 7; song++) {
			// The plain GET without a Range suffix must appear exactly once for each of songs 5 to
			// 7.
			assertEquals(1, Collections.frequency(MusicSite.requests(), "GET " + MusicSite.songs().get(song - 1).mp3Url()));
		}
		// With the folder gone, task 4 can now open its file and start its range requests.
		blocked.delete(); // a task paused and at once deleted while it downloads frees its slot too
		option(ding, list, 4, R.string.dialog_menu_restart);
		waitFor(() -> new ArrayList<>(MusicSite.requests()).stream().anyMatch(r -> r.startsWith("GET " + MusicSite.songs().get(8).mp3Url() + " Range: ")));
		// Pause and delete run while range requests are still going, and the queue must still
		// empty.
		option(ding, list, 4, R.string.dialog_menu_pause);
		delete(ding, list, 4, false);
		waitFor(() -> DownloadQueue.items.isEmpty());
		screen.pause().stop().destroy(); // leaving the screen lets its service connection go
		// After destroy, no service connection of the app stays bound.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/** Stores a queue row as DService.enqueue and the range threads write it, for a catalog song's file. */
	private void row(int id, int song, int status, long size, long len, String ranges) {
		// Catalog songs are numbered from 1, hence the index song - 1.
		MusicSite.Song s = MusicSite.songs().get(song - 1);
		String name = s.title + "-" + s.singer + ".mp3";
		SQLiteDatabase db = database();
		// Columns in order: queue id, file name, temp path, URL, range positions, size done,
		// length, status, extension.
		db.execSQL("INSERT INTO download_queue VALUES(?,?,?,?,?,?,?,?,?)", new Object[] { id, name,
				ext + "/MP3Downloads/" + name + ".tmp", s.mp3Url(), ranges, size, len, status, ".mp3" });
		db.close();
	}

	/** Writes the partial file of a catalog song's queue row. */
	private File tmp(int song) throws Exception {
		MusicSite.Song s = MusicSite.songs().get(song - 1);
		File f = new File(ext, "MP3Downloads/" + s.title + "-" + s.singer + ".mp3.tmp");
		f.getParentFile().mkdirs();
		// 100 zero bytes are enough to make the partial file exist.
		Files.write(f.toPath(), new byte[100]);
		return f;
	}

	/**
	 * where may be empty, which counts every row. args fill the ? marks in where.
	 */
	private int rowsIn(String where, String... args) {
		SQLiteDatabase db = database();
		int n = db.rawQuery("SELECT * FROM download_queue " + where, args).getCount();
		db.close();
		return n;
	}

	/** The database the app's DownloadDatabase opens. */
	private static SQLiteDatabase database() {
		// A new helper is opened per call, and callers close the database themselves.
		return new DownloadDatabaseHelper(RuntimeEnvironment.getApplication(), "DownloaderDB").getWritableDatabase();
	}

	/** The list position of the row showing the queue id. */
	private static int position(ListView list, int id) {
		for (int i = 0; i < list.getCount(); i++) {
			// The hidden queue id column holds the id as text.
			if (text(list.getAdapter().getView(i, null, list), R.id.txt_queueid).equals(String.valueOf(id))) return i;
		}
		// Thrown when no listed row shows that queue id, for example after it was deleted.
		throw new AssertionError("no row " + id);
	}

	/** Taps the task's row, then the option with that title in dialog 1's grid. */
	private static void option(DingActivity ding, ListView list, int id, int title) {
		int p = position(list, id);
		// Tapping the row opens dialog 1, whose grid lists the options that the row's task allows.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_menulist);
		for (int i = 0; i < grid.getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (text(v, R.id.tv_managetitle).equals(ding.getString(title))) {
				grid.performItemClick(v, i, i);
				// Idling the main looper runs the work the option posted before the test goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Thrown when the task's dialog lacks that option, for example Pause on a task not
		// running.
		throw new AssertionError("no option " + ding.getString(title) + " for " + id);
	}

	private static void delete(DingActivity ding, ListView list, int id, boolean withFile) {
		// The delete option opens a confirmation dialog with a "delete file" checkbox.
		option(ding, list, id, R.string.dialog_menu_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		((CheckBox) confirm.findViewById(R.id.cb_deleteFile)).setChecked(withFile);
		// Only the OK button acts. The checkbox decides whether the partial file goes too.
		confirm.findViewById(R.id.btn_ok).performClick();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
