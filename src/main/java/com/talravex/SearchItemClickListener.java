/*
 * Opens a Download/Preview dialog for a tapped search result. The position goes into selectedIndex
 * first, so that SearchItemDialogListener acts on that row.
 */
package com.talravex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

public final class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final SearchActivity activity;

	public SearchItemClickListener(SearchActivity searchActivity) {
		this.activity = searchActivity;
	}

	public final void onItemClick(AdapterView<?> parent , View view, int position, long id) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
			this.activity.selectedIndex = position;
			
			try {
				// A position past the end of titles shows the failure toast, but the dialog still
				// opens, without a title.
				builder.setTitle(this.activity.titles.get(position));
			} catch (Exception e) {
				Toast.makeText(
						this.activity,
						"Address can not get the song, please choose other search results or search again",
						Toast.LENGTH_SHORT).show();
			}
			// Item order matters: Download is id 0 and Preview is id 1 in
			// SearchItemDialogListener.
			builder.setItems(new CharSequence[] { "Download", "Preview" }, new SearchItemDialogListener(this));
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} catch (IllegalStateException illegalStateException) {
			Toast.makeText(this.activity,
					this.activity.getString(R.string.search_data_falied),
					Toast.LENGTH_LONG).show();
		}
	}
}
