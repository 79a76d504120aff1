/*
 * Loads the next result page when the user stops scrolling at the bottom of the list, as long as
 * page is below maxPage and the network is available.
 */
package com.talravex;

import android.widget.AbsListView;
import android.widget.Toast;

import com.talravex.downloader.FileUtils;

final class SearchScrollListener implements AbsListView.OnScrollListener {
	final SearchActivity activity;

	SearchScrollListener(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void onScroll(AbsListView view, int firstVisible,
			int visibleCount, int totalCount) {
		// This is the index one past the last visible row: first 10 with 8 visible gives 18, which
		// matches a list of 18 items scrolled to its end.
		this.activity.lastVisibleIndex = (firstVisible + visibleCount);
	}

	public final void onScrollStateChanged(AbsListView view,
			int scrollState) {
		// load the next page once scrolling stops at the end of the list
		if ((this.activity.page < this.activity.maxPage) && (scrollState == SCROLL_STATE_IDLE)
				&& (this.activity.lastVisibleIndex == view.getCount())) {
			SearchActivity searchActivity = this.activity;
			if (!FileUtils.isNetworkAvailable( this.activity.getApplicationContext())) {
				Toast.makeText(this.activity,
						this.activity.getString(R.string.linkFailure),
						Toast.LENGTH_LONG).show();
			} else {
				// The page is raised before the loader runs, because SearchPageLoader appends the
				// current page number to the URL.
				searchActivity.page = (1 + searchActivity.page);
				this.activity.showDialog(1);
				new Thread(new SearchPageLoader(
						this.activity)).start();
			}
		}
	}
}
