/*
 * Starts a search when the keyboard's search action fires. It sets forceSearch, which
 * SearchPageLoader reads to restart at page one, and returns false so default handling still runs.
 */
package com.talravex;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener {
	
	final SearchActivity activity;

	SearchEditorActionListener(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			this.activity.forceSearch = true;
			this.activity.search();
		}
		return false;
	}
}
