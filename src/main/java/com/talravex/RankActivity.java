/*
 * Shows one music chart: onCreate binds DService through the application context, adds an ad
 * banner, titles the screen from DownloadQueue.chartNames using the "chartnum" extra and, when the
 * network is up, shows a cancelable progress dialog and starts SongFetchTask on a new thread.
 * parseChart turns a chart page into parallel arrays on the activity, placing each row at its rank
 * minus one, and records failures in hasError and errorMessage.
 */
package com.talravex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.FileUtils;

public class RankActivity extends Activity {
	DService service;
	String[] titles;
	String[] singers;
	String[] albums;
	String[] downloadUrls;
	String[] lyricUrls;
	String url;

	ProgressDialog progressDialog;
	boolean hasError;
	String statusMessage = "";

	String errorMessage = "";
	int chartNum = 0;
	ListView songList = null;

	int listIndex;

	/** Parses the chart page into the title, second link text and download link arrays. */
	static void parseChart(RankActivity activity, String html) {
		// Rows whose cell also carries the "red bold" classes are rewritten to the plain marker so
		// the split below catches every row.
		String page = html.replace("class=\"num red bold\"", "class=\"num\"");
		int start = page.indexOf("<td width=\"30\" class=\"num\">");
		// Without any row marker only errorMessage is set; hasError is left as it was.
		if (start == -1) {
			activity.errorMessage = activity.getString(R.string.linkFailure);
		} else {
			try {
				// skip the length of the row marker
				start += 27;
				// Each element is the text after one marker, one per chart row.
				String[] rows = page.substring(start).split(
						"<td width=\"30\" class=\"num\">");
				activity.titles = new String[rows.length];
				activity.singers = new String[rows.length];
				activity.albums = new String[rows.length];
				activity.downloadUrls = new String[rows.length];
				activity.lyricUrls = new String[rows.length];
				for (int i = 0; i < rows.length; i++) {
					String row = rows[i];
					// The rank is the text before the row's first ".", e.g. " 3. <a ..." gives
					// "3", stored at index 2; a rank outside 1 to rows.length throws and ends
					// parsing through the catch.
					String rank = row.substring(0, row.indexOf(".")).trim();
					String titleLink = row.substring(row.indexOf("<a"));
					String titlePart = titleLink.substring(titleLink.indexOf(">") + 1);
					String title = titlePart.substring(0, titlePart.indexOf("</a>")).trim();
					activity.titles[Integer.parseInt(rank) - 1] = title;
					// The singer is the text of the second link, up to the next "<".
					String singerLink = titlePart.substring(titlePart.indexOf("<a"));
					String singerPart = singerLink.substring(singerLink.indexOf(">") + 1);
					String singer = singerPart.substring(0, singerPart.indexOf("<"));
					activity.singers[Integer.parseInt(rank) - 1] = singer;
					// The link runs from "down.so" to two characters before the next comma, e.g.
					// "down.so?id=7'," gives "down.so?id=7".
					String downloadPart = singerPart.substring(singerPart.indexOf("down.so"));
					String downloadUrl = downloadPart.substring(0,
							downloadPart.indexOf(",") - 1);
					activity.downloadUrls[Integer.parseInt(rank) - 1] = downloadUrl;
				}
			} catch (Exception e) {
				// Rows parsed before the failure keep their values.
				Log.i("error", e.toString());
				activity.hasError = true;
				activity.errorMessage = activity.getString(R.string.linkFailure);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_music);
		Intent intent = new Intent(this, DService.class);
		// Bound through the application context, so onDestroy must unbind through it too.
		getApplicationContext().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this,
				"YOUR_ADWHIRL_KEY");
		((LinearLayout) findViewById(R.id.gmADTopLayout))
				.addView(adWhirlLayout, lp);
		Bundle bundle = getIntent().getExtras();

		try {
			// A missing extras bundle throws here, and the catch skips the title, dialog and
			// fetch.
			chartNum = bundle.getInt("chartnum");
			setTitle(DownloadQueue.chartNames[chartNum]);
			if (!FileUtils.isNetworkAvailable(getApplicationContext())) {
				Toast.makeText(
						this,
						getString(R.string.linkFailure),
						Toast.LENGTH_LONG).show();
			} else {
				// The two true flags make the dialog indeterminate and cancelable.
				progressDialog = ProgressDialog
						.show(
								this,
								"Connection",
								getString(R.string.loading),
								true, true);
				progressDialog
						.setIcon(android.R.drawable.ic_dialog_info);
				Thread thread = new Thread(new SongFetchTask(this));
				thread.start();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the connection made in onCreate before the activity is torn down.
		getApplicationContext().unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menuHome, 1, "Home").setIcon(
				R.drawable.ic_menu_home);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Home starts MainActivity without finishing this screen.
		case R.id.menuHome:
			Intent intent = new Intent();
			intent.setClass(RankActivity.this, MainActivity.class);
			startActivity(intent);
			break;
		}
		return true;
	}

	private ServiceConnection serviceConnection = new RankServiceConnection(this);

	Handler messageHandler = new RankResultHandler(this);

}
