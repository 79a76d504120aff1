/*
 * search() checks the network, shows the ad image if present and clears the six result lists. It
 * then shows progress dialog 1 and starts SearchPageLoader on a new thread. parseResults appends
 * one page's rows to the lists and reads the page count. The adapter holds four of these lists by
 * reference and redraws after notifyDataSetChanged. DService is bound through the application
 * context in onCreate and unbound the same way in onDestroy. A "songname" extra runs a search as
 * soon as the screen is built.
 */
package com.talravex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.talravex.downloader.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Searches the music site. Results come a page at a time from SearchPageLoader, off the UI
 * thread; the six lists are index-aligned with the rows.
 */
public class SearchActivity extends Activity {
	/**
	 * Row i of the list is index i of every one of these lists. Any change must add to or clear
	 * all six together.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<String> singers = new ArrayList<String>();
	ArrayList<String> albums = new ArrayList<String>();
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> lyricUrls = new ArrayList<String>();
	ArrayList<String> sizes = new ArrayList<String>();
	SearchResultAdapter adapter;
	Handler handler = new SearchResultHandler(this);
	Handler downloadHandler = new SearchDownloadHandler(this);
	DService downloadService;
	ProgressDialog progressDialog;
	boolean hasError;
	String errorMessage;
	/**
	 * page and maxPage bound the paged search. maxPage is set from the pager marker of each parsed
	 * page.
	 */
	int page;
	int maxPage;
	int lastVisibleIndex;
	String lastQuery = "";
	boolean forceSearch;
	String baseUrl;
	EditText searchBox;
	int selectedIndex;
	SharedPreferences prefs;
	int searchCount;
	/**
	 * The search ad, named by SearchInitThread
	 */
	String appPackage;
	String imageName;
	String searchImageUrl;
	private ImageView adImage;
	private ServiceConnection serviceConnection = new SearchServiceConnection(this);

	/**
	 * Start a new search for the text in the box, from page 1
	 */
	final void search() {
		// Without a network nothing is cleared, so the previous results stay on screen.
		if (!FileUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(this, getString(R.string.linkFailure), Toast.LENGTH_LONG).show();
			return;
		}
		// By now SearchInitThread has named the ad image, if its server answered.
		File image = new File(Environment.getExternalStorageDirectory(), "download/" + imageName);
		if (image.exists()) {
			adImage.setImageDrawable(Drawable.createFromPath(image.getPath()));
		}
		// Page 1 of the new search replaces the results; parseResults only appends.
		titles.clear();
		singers.clear();
		albums.clear();
		urls.clear();
		lyricUrls.clear();
		sizes.clear();
		// Telling the adapter now empties the list on screen before the loader thread starts.
		adapter.notifyDataSetChanged();
		// Dialog 1 is created once by onCreateDialog and reused on later searches.
		showDialog(1);
		new Thread(new SearchPageLoader(this)).start();
	}

	/**
	 * Append the results of one search page and take the page count from its pager. A page
	 * without these markers adds nothing.
	 */
	final void parseResults(String html) {
		if (html.contains("<div class=\"pager\" total=\"")) {
			// The page count is the text up to the next quote after total=". Text that is not a
			// number there makes parseInt throw.
			maxPage = Integer.parseInt(textBetween(html, "<div class=\"pager\" total=\"", "\""));
		}
		// Splitting on the row marker leaves one piece per result, each holding that result's
		// cells.
		String[] rows = html.split("<tr class=\"song\">");
		// rows[0] is the text before the first result
		for (int i = 1; i < rows.length; i++) {
			titles.add(textBetween(rows[i], "<td class=\"title\">", "</td>"));
			singers.add(textBetween(rows[i], "<td class=\"singer\">", "</td>"));
			albums.add(textBetween(rows[i], "<td class=\"album\">", "</td>"));
			sizes.add(textBetween(rows[i], "<td class=\"size\">", "</td>"));
			lyricUrls.add(textBetween(rows[i], "<td class=\"lyric\">", "</td>"));
			// urls takes the first href in the row piece, whichever cell it sits in.
			urls.add(textBetween(rows[i], "<a href=\"", "\""));
		}
	}

	/**
	 * The text after the first start marker, up to the end marker
	 */
	private static String textBetween(String text, String start, String end) {
		// The end is searched from just after the start marker, so an earlier end marker is
		// skipped. For example, "<td class=\"size\">3.2M</td>" with the size marker and "</td>"
		// gives "3.2M".
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf(end, from));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// Binding on the application context means onDestroy must unbind on that same context, as
		// it does.
		getApplicationContext().bindService(new Intent(this, DService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		searchBox = (EditText) findViewById(R.id.searchBox);
		searchBox.setOnEditorActionListener(new SearchEditorActionListener(this));
		findViewById(R.id.btnSearch).setOnClickListener(new SearchClickListener(this, searchBox, null));
		adImage = (ImageView) findViewById(R.id.searchAdImage);
		adImage.setOnClickListener(new MarketClickListener(this));
		// titles, singers, albums and sizes are shared with the adapter. urls and lyricUrls are
		// read only by this activity's other code.
		adapter = new SearchResultAdapter(this, titles, singers, albums, sizes);
		ListView listView = (ListView) findViewById(R.id.searchList);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new SearchScrollListener(this));
		listView.setOnItemClickListener(new SearchItemClickListener(this));
		// SearchInitThread names the search ad fields (appPackage, imageName, searchImageUrl) that
		// search() and the ad listener read later.
		new SearchInitThread(this).start();
		// "search again" from the song list or the download manager
		String songName = getIntent().getStringExtra("songname");
		if (songName != null) {
			searchBox.setText(songName);
			// A search started from the extra runs before the ad thread may have finished, so the
			// ad image can be missing on that first search.
			search();
		}
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Dialog 1 is the progress dialog that SearchResultHandler dismisses
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id builds the progress dialog, and progressDialog keeps the instance for the
		// handler to dismiss.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		return progressDialog;
	}
}
