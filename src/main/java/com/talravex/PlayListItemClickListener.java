package com.talravex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class PlayListItemClickListener implements AdapterView.OnItemClickListener {
	final PlayListsActivity activity;
    PlayListItemClickListener(PlayListsActivity activity) {
		this.activity = activity;
	}
	public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(activity, MusicsActivity.class);
		// position indexes ids directly, so that array must follow list order.
		// MusicsActivity reads the "playlists" extra.
		intent.putExtra("playlists", activity.ids[position]);
		activity.startActivity(intent);
	}
}
