/*
 * Opens the store page for the package name held in the activity's appPackage, which
 * SearchInitThread fills from the server reply.
 */
package com.talravex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class MarketClickListener implements View.OnClickListener {
	final SearchActivity activity;

	MarketClickListener(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void onClick(View view) {
		Uri uri = Uri.parse("market://details?id="
				+ this.activity.appPackage);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// With no app to handle the market scheme, the click does nothing.
		try {
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
