/*
 * Robolectric tests for the online screens, which do real work on background threads: pages, links
 * and ads are fetched off the main thread, and waitFor polls a condition while idling the main
 * looper so the results posted back get delivered. Lost network is simulated by clearing the
 * ConnectivityManager's active network; an unreachable site is simulated by setting http.proxyPort
 * to 1 while the network stays connected. setUp empties the static download map and queue and
 * resets PlayerState, because tasks or songs left by one test would be seen by the next.
 * parseChart and parseResults are also called directly on activities that were only created, so
 * the page parsing is checked without any fetch.
 */
package com.talravex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import com.talravex.downloader.DownloadDatabase;
import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;
import com.talravex.downloader.PlayerState;
import com.talravex.stubs.Host;
import com.talravex.stubs.MusicSite;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search, preview, charts, quit and ads (J16, J18, J19, J22, J23); the chart and search page parsers. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	// A chart row as the site writes it: highlight, rank, song id, title, singer
	private static final String CHART_ROW = "<tr><td width=\"30\" class=\"num%s\">%s.</td><td><a href=\"song.so?id=%d\">%s</a></td>"
			+ "<td><a href=\"music.so?query=x\">%s</a></td><td><a href=\"#\" onclick=\"dl('down.so?id=%3$d',%3$d)\">download</a></td></tr>\n";
	private Application app;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		// The task map is shared by the download service and the screens, so a task left by an
		// earlier test would break the "first task" checks below.
		DownloadTaskMap.tasks.clear();
		DownloadQueue.items.clear();
		PlayerState.songIds = null;
		PlayerState.songIndex = 0;
		// Reset so that the quit test starts from a state where the op extra has not yet been
		// sent.
		PlayerState.opSent = false;
	}

	/**
	 * J16: a keyboard search lists a page, scrolling to the end appends page 2, a rating is asked for
	 * once six searches are counted, no network refuses; an unreachable site fails the search and a download.
	 */
	@Test
	public void searchPagesRatingAndNoNetwork() throws Exception {
		// Preset to 5, so the first search makes six; the rating prompt appears only after the
		// next page has finished loading.
		app.getSharedPreferences("com.talravex.searchcount", 0).edit().putInt("com.talravex.searchcount", 5).commit();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.searchList);
		search.searchBox.setText("love");
		// Sends the keyboard's search action, the same path as pressing search on the keyboard.
		search.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Page 1 holds 10 rows; waiting for the progress dialog to close ensures the fetch has
		// fully finished.
		waitFor(() -> list.getCount() == 10 && !search.progressDialog.isShowing());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Paper Lanterns", text(row, R.id.music));
		assertEquals("Mira Vale", text(row, R.id.singer));
		assertEquals("Love Letters", text(row, R.id.album));
		assertEquals("24.4K", text(row, R.id.size));
		assertNotEquals("Rate it", latestAlertTitle()); // the sixth search is counted, no rating yet

		// The scroll listener is taken from the shadow so the end of the list can be reported
		// without real scrolling.
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // no network at the end of the list: page 2 waits for it
		// First visible 0 plus 10 visible reaches the total of 10, which marks the end of the
		// list; the idle state that follows starts the page 2 load.
		scroll.onScroll(list, 0, 10, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(search.getString(R.string.linkFailure), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		// The refused page is not lost: the next idle state, with the network back, loads it.
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 adds one row, giving 11.
		waitFor(() -> list.getCount() == 11 && !search.progressDialog.isShowing());
		assertEquals("Midnight Lovesong", text(list.getAdapter().getView(10, null, list), R.id.music));
		assertEquals("Rate it", latestAlertTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the store page for the app's own package.
		assertEquals("market://details?id=com.talravex", shadowOf(search).getNextStartedActivity().getDataString());

		shadowOf(cm).setActiveNetworkInfo(null);
		// With no network the button refuses at once and leaves the 11 rows in place.
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.linkFailure), ShadowToast.getTextOfLatestToast());
		assertEquals(11, list.getCount());

		shadowOf(cm).setActiveNetworkInfo(net);
		System.setProperty("http.proxyPort", "1"); // the site unreachable, the network connected
		// Downloads go through the bound download service, so it must be connected before a row is
		// tapped.
		waitFor(() -> search.downloadService != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Download first has to fetch the file link; with the site unreachable that fails, and no
		// task is created.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Download: its link can't be fetched
		waitFor(() -> ShadowToast.showedToast("Paper Lanterns-Mira Vale.mp3" + search.getString(R.string.download_failed)));
		assertTrue(DownloadTaskMap.tasks.isEmpty());
		// Counting the toasts first stops the wait from being met by a toast shown earlier.
		int toasts = ShadowToast.shownToastCount();
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts && !search.progressDialog.isShowing());
		assertEquals(search.getString(R.string.linkFailure), ShadowToast.getTextOfLatestToast());

		// Building and destroying one more activity leaves the number of bound connections
		// unchanged, so the bind made in create is matched by an unbind in destroy.
		int bound = shadowOf(app).getBoundServiceConnections().size();
		Robolectric.buildActivity(SearchActivity.class).setup().destroy(); // leaving unbinds DService
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
	}

	/** J18: the preview streams the resolved file link, shows the lyric, queues the song; a dead link says failedLoad. */
	@Test
	public void previewStreamsQueuesAndReportsDeadLink() throws Exception {
		// Catalog song 2's extras; the download link is resolved to a file link before the video
		// starts.
		OnlinePlayActivity play = Robolectric.buildActivity(OnlinePlayActivity.class, preview(2)).setup().get();
		VideoView video = play.findViewById(R.id.videoview);
		// The video plays the resolved file link, not the relative downloadUrl extra.
		assertEquals("http://mp3.sogou.com/file/2.mp3", shadowOf(video).getVideoURIString());
		assertTrue(text(play.getWindow().getDecorView(), R.id.txtLyric).contains("Your voice came down the wire"));
		waitFor(() -> play.downloadService != null);
		play.findViewById(R.id.btn_download).performClick();
		// Here the queued name is singer-title, while downloads from the chart use title-singer.
		assertEquals("(Mira Vale-Love On The Wire)" + play.getString(R.string.add_download), ShadowToast.getTextOfLatestToast());
		DownloadTask task = DownloadTaskMap.tasks.values().iterator().next();
		assertEquals("Mira Vale-Love On The Wire.mp3", task.getFileName());
		assertEquals("http://mp3.sogou.com/file/2.mp3", task.getUrl().toString());

		int bound = shadowOf(app).getBoundServiceConnections().size();
		// Song 10's link is dead, so the second preview shows the failedLoad dialog before it is
		// destroyed.
		Robolectric.buildActivity(OnlinePlayActivity.class, preview(10)).setup().destroy(); // leaving unbinds DService
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(play.getString(R.string.failedLoad), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** J19: six charts; a row opens the chart, fetched and listed; its rows offer Preview and Download; no network or an unreachable site says linkFailure. */
	@Test
	public void chartsListAndOfferPreviewAndDownload() throws Exception {
		ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class).setup().get();
		ListView chartList = charts.getListView();
		assertEquals(6, chartList.getCount());
		assertEquals("UK Singles Chart", text(chartList.getAdapter().getView(3, null, chartList), R.id.txtChartName));
		chartList.performItemClick(chartList.getAdapter().getView(0, null, chartList), 0, 0);
		Intent open = shadowOf(charts).getNextStartedActivity();
		assertEquals(RankActivity.class.getName(), open.getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no network the chart screen toasts linkFailure, and it still binds on create and
		// unbinds on destroy.
		shadowOf(cm).setActiveNetworkInfo(null);
		int bound = shadowOf(app).getBoundServiceConnections().size();
		Robolectric.buildActivity(RankActivity.class, open).setup().destroy(); // leaving unbinds DService
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(charts.getString(R.string.linkFailure), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(net);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the site unreachable, the network connected
		// Clearing the toasts ensures the next check sees only the toast from the failed fetch.
		ShadowToast.reset();
		RankActivity failed = Robolectric.buildActivity(RankActivity.class, open).setup().get();
		waitFor(() -> !failed.progressDialog.isShowing());
		assertEquals(charts.getString(R.string.linkFailure), ShadowToast.getTextOfLatestToast());
		System.setProperty("http.proxyPort", port);

		RankActivity rank = Robolectric.buildActivity(RankActivity.class, open).setup().get();
		// The title comes from the chart name at the tapped row's index, 0.
		assertEquals(DownloadQueue.chartNames[0], rank.getTitle());
		ListView songs = rank.findViewById(R.id.chartMp3List);
		// Both the fetched rows and the download service must be ready before rows are tapped.
		waitFor(() -> songs.getAdapter() != null && rank.service != null);
		assertEquals(5, songs.getCount()); // enpop_1.html ranks songs 1, 2, 3, 10, 13
		View fourth = songs.getAdapter().getView(3, null, songs);
		// The number shown is the list position plus one, 4, while the site ranked this song 10.
		assertEquals("4", text(fourth, R.id.txtChartNum));
		assertEquals("Lost Love Radio", text(fourth, R.id.music));
		assertEquals("The Quiet Ferns", text(fourth, R.id.singer));

		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		// Item 1 is Preview; the song's relative download link is passed along in the extras.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent preview = shadowOf(rank).getNextStartedActivity();
		assertEquals(OnlinePlayActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("Paper Lanterns", preview.getStringExtra("songname"));
		assertEquals("Mira Vale", preview.getStringExtra("singer"));
		assertEquals("down.so?id=1", preview.getStringExtra("downloadUrl"));

		songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A first toast names only the title; a second, once the link is resolved, names the
		// title-singer file.
		assertEquals("(Paper Lanterns) has been added to the download list", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !DownloadTaskMap.tasks.isEmpty()); // queued in DService, downloaded as in J17
		DownloadTask task = DownloadTaskMap.tasks.values().iterator().next();
		assertEquals("Paper Lanterns-Mira Vale.mp3", task.getFileName());
		assertEquals("http://mp3.sogou.com/file/1.mp3", task.getUrl().toString());
		waitFor(() -> ShadowToast.showedToast("(Paper Lanterns-Mira Vale)" + rank.getString(R.string.add_download)));
		// The next row's link fetch now fails and produces the download_failed toast.
		System.setProperty("http.proxyPort", "1");
		songs.performItemClick(songs.getAdapter().getView(1, null, songs), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // its link can't be fetched
		waitFor(() -> ShadowToast.showedToast("Love On The Wire-Mira Vale.mp3" + rank.getString(R.string.download_failed)));
	}

	/** J22: quitting hands the list to the service (op 2 only once), pauses running downloads and shows the home screen. */
	@Test
	public void quitHandsListToServicePausesDownloadsGoesHome() throws Exception {
		// The service must receive these ids and this index, not the album list opened below,
		// where the playing id sits at index 2.
		PlayerState.songIds = new int[] { 2, 1 };
		PlayerState.songIndex = 1;
		PlayerState.playingId = 1; // Paper Lanterns, third in its album's list
		Robolectric.buildActivity(MusicsActivity.class, new Intent().putExtra("album", "Love Letters")).setup();
		// Status 1 is the running task and status 0 the waiting one.
		DownloadTask running = task(1, 1), waiting = task(2, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		quit(main);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.talravex.MUSIC_SERVICE", service.getAction());
		assertEquals(1, service.getIntArrayExtra("_ids")[1]);
		assertEquals(1, service.getIntExtra("position", -1));
		assertEquals(2, service.getIntExtra("op", -1));
		// Quitting moves the running task to status 2 and leaves the waiting task at 0.
		assertEquals(2, running.getStatus());
		assertEquals(0, waiting.getStatus());
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// The second quit starts the service again without the op extra, because it was already
		// sent once.
		quit(main);
		assertFalse(shadowOf(app).getNextStartedService().hasExtra("op"));
	}

	/**
	 * J23: quit ad fetched and cached; promotion store links, clicks counted in popadt;
	 * the quit dialog's rate link; search ad cached and linked.
	 */
	@Test
	public void homeAdsPromotionAndRateLinks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The quit ad is fetched, named and saved under the external download folder before its
		// fields are read.
		waitFor(() -> main.quitFileName != null && new File(ext(), "download/" + main.quitFileName).exists());
		assertEquals("com.example.partnerapp", main.quitAppName);
		// The file name follows the pattern quit_<width>x<height>.png.
		assertTrue(main.quitFileName.matches("quit_\\d+x\\d+\\.png"));

		// The promotion dialog is posted with a delay, so the looper is run 5 s ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // MainHandler's delayed promotion
		Dialog promo = ShadowDialog.getLatestDialog();
		assertTrue(promo.isShowing());
		assertEquals("Recommended", shadowOf(promo).getTitle());
		String store = "market://details?id=com.example.partnerapp";
		promo.findViewById(R.id.btnOk).performClick();
		assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
		// showDialog(1) shows the same promotion dialog again, so the earlier view references
		// still work.
		main.showDialog(1);
		promo.findViewById(R.id.btnOk).performClick();
		assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
		main.showDialog(1);
		promo.findViewById(R.id.adImage).performClick(); // opens the store without counting
		assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
		DownloadDatabase db = new DownloadDatabase(main);
		db.open();
		Cursor c = db.query("SELECT popnum FROM popadt WHERE packagename='com.example.partnerapp'");
		assertTrue(c.moveToFirst());
		// Two counted OK clicks give 2; the ad image click is not counted.
		assertEquals(2, c.getInt(0));
		db.close();

		// Back shows the quit dialog, whose OK opens the store page for the app's own package.
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertEquals("market://details?id=com.talravex", shadowOf(main).getNextStartedActivity().getDataString());

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		waitFor(() -> search.imageName != null && new File(ext(), "download/" + search.imageName).exists());
		search.findViewById(R.id.searchAdImage).performClick();
		assertEquals("market://details?id=com.example.searchpartner", shadowOf(search).getNextStartedActivity().getDataString());

		// With no activity able to handle the links, these clicks pass only if the app deals with
		// that case itself, since no assertion follows them.
		shadowOf(app).checkActivities(true); // no store app: the rate and ad links do nothing
		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		search.findViewById(R.id.searchAdImage).performClick();
	}

	/** Rows go to their rank's index; a page without the row marker, or a row with a bad rank, is an error. */
	@Test
	public void parseChart() {
		// Created only, so no chart fetch starts and the fields hold only what parseChart sets.
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).create().get();
		String linkFailure = rank.getString(R.string.linkFailure);

		// A page without the row marker sets errorMessage but not hasError, and leaves titles
		// null.
		RankActivity.parseChart(rank, "<html><body>Service unavailable</body></html>");
		assertEquals(linkFailure, rank.errorMessage);
		assertNull(rank.titles);
		assertFalse(rank.hasError);
		// An empty message with no rows shows exactly one failure toast.
		rank.messageHandler.handleMessage(new Message()); // no rows to list: one failure toast
		assertEquals(1, ShadowToast.shownToastCount());

		String page = "<table>" + String.format(CHART_ROW, "", "2", 8, "Second", "Singer B")
				+ String.format(CHART_ROW, " red bold", "1", 7, "First", "Singer A") + "</table>";
		RankActivity.parseChart(rank, page);
		assertArrayEquals(new String[] { "First", "Second" }, rank.titles);
		assertArrayEquals(new String[] { "Singer A", "Singer B" }, rank.singers);
		assertArrayEquals(new String[] { "down.so?id=7", "down.so?id=8" }, rank.downloadUrls);
		assertFalse(rank.hasError);

		// A rank that is not a number sets hasError.
		RankActivity.parseChart(rank, String.format(CHART_ROW, "", "x", 7, "First", "Singer A"));
		assertTrue(rank.hasError);
	}

	/** A search page without the result markers adds nothing. */
	@Test
	public void parseResultsOfAPageWithoutMarkersAddsNothing() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).create().get();
		search.parseResults("<html><body>Nothing here</body></html>");
		assertTrue(search.titles.isEmpty());
		// No markers means no page count, so maxPage stays 0.
		assertEquals(0, search.maxPage);
	}

	private static void quit(MainActivity main) {
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", String.valueOf(shadowOf(dialog).getTitle()));
		// The positive button of the Quit dialog quits; idling runs its posted work before the
		// caller checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static DownloadTask task(int id, int status) {
		DownloadTask t = new DownloadTask();
		t.setId(id);
		t.setStatus(status);
		// Registered in the shared map so that quitting finds the task and changes its status.
		DownloadTaskMap.tasks.put(id, t);
		return t;
	}

	/** The extras the search and chart dialogs' Preview item sends for a catalog song. */
	private static Intent preview(int id) {
		// Catalog ids start at 1 while the list index starts at 0.
		MusicSite.Song s = MusicSite.songs().get(id - 1);
		return new Intent().putExtra("songname", s.title).putExtra("singer", s.singer).putExtra("album", s.album)
				.putExtra("lyricUrl", "lyric.so?id=" + id).putExtra("downloadUrl", "down.so?id=" + id);
	}

	private static String latestAlertTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown yet, so the first comparison can run before any dialog
		// exists.
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	private static File ext() {
		return Environment.getExternalStorageDirectory();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs main-thread work while the app's threads work, for at most about 30 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 600 rounds of 50 ms is about 30 s. Idling each round delivers what worker threads post
		// to the main thread; the final idle and check fail with "timed out" if the condition
		// never held.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		idle();
		assertTrue("timed out", condition.getAsBoolean());
	}
}
