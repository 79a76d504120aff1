/*
 * Fetches one page of search results on a background thread. It builds the query URL from the
 * search box, the current page and lastQuery, passes the reply to parseResults, and sends an empty
 * message to the activity's handler. If the fetch or parse fails, it sets errorMessage and
 * hasError first, and the handler then shows the error instead of refreshing the list.
 */
package com.talravex;

import android.os.Message;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.talravex.downloader.FileUtils;

final class SearchPageLoader implements Runnable {
	final SearchActivity activity;

	SearchPageLoader(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void run() {
		activity.baseUrl = "http://mp3.sogou.com/music.so?pf=mp3&query=*&w=02009900&dr=1&page=";
		String searchTerm = this.activity.searchBox.getText().toString();
		try {
			// The term is encoded as gb2312; if that encoding is unsupported, the raw text is
			// used.
			searchTerm = URLEncoder.encode(searchTerm, "gb2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// a new query or an explicit search starts again from the first page
		if ((!searchTerm.endsWith(this.activity.lastQuery))
				|| (this.activity.forceSearch)) {
			this.activity.page = 1;
		}
		this.activity.forceSearch = false;
		// Fills the * placeholder with the term, then appends the page number: the term jazz on
		// page 2 gives ...query=jazz...&page=2.
		this.activity.baseUrl = this.activity.baseUrl.replace("*", searchTerm);
		if (this.activity.page == 0) {
			this.activity.page = 1;
		}
		this.activity.baseUrl = (this.activity.baseUrl + String.valueOf(this.activity.page));
		this.activity.lastQuery = searchTerm;
		try {
			String results = FileUtils.fetchUrl(this.activity.baseUrl);
			this.activity.parseResults(results);
			Message msg = new Message();
			try {
				this.activity.handler.sendMessage(msg);
			} catch (IllegalStateException illegalStateException) {
				Toast.makeText(this.activity,
						this.activity.getString(R.string.search_data_falied),
						Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(this.activity,
						this.activity.getString(R.string.search_data_falied),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			activity.errorMessage = activity.getString(R.string.linkFailure);
			activity.hasError = true;
			activity.handler.sendMessage(new Message());
		}

	}
}
