/*
 * Opens a menu of actions for a tapped song row. It stores the tapped position in the activity's
 * selectedPosition, titles the dialog with that song, and offers six items. The last item depends
 * on whether a playlist is shown. SongMenuClickListener handles the choice and reaches the
 * activity through this listener's activity field.
 */
package com.talravex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class SongItemClickListener implements
		AdapterView.OnItemClickListener {

	/**
	 * This field is package-visible so that the menu and confirm listeners can reach the activity
	 * as parent.activity and parent.parent.activity.
	 */
	final MusicsActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	SongItemClickListener(MusicsActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onItemClick method
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// This is set before the dialog is built, so the title and every later handler work on
		// this row.
		activity.selectedPosition = position;
		builder.setTitle(activity.titles[activity.selectedPosition]);
		CharSequence[] items = null;
		// playlistId 0 means the whole library is listed, so item 5 adds to a playlist; otherwise
		// item 5 removes from the current one. The item order must match the switch cases in
		// SongMenuClickListener.
		if (activity.playlistId == 0) {
			items = new CharSequence[] { activity.getString(R.string.play),
					activity.getString(R.string.delete),
					activity.getString(R.string.send),
					activity.getString(R.string.musiclist_clickmenu_research),
					activity.getString(R.string.musiclist_clickmenu_edittags),
					activity.getString(R.string.add_to_playlist) };
		} else {
			items = new CharSequence[] { activity.getString(R.string.play),
					activity.getString(R.string.delete),
					activity.getString(R.string.send),
					activity.getString(R.string.musiclist_clickmenu_research),
					activity.getString(R.string.musiclist_clickmenu_edittags),
					activity.getString(R.string.remove_from_playlist) };
		}
		builder.setItems(items, new SongMenuClickListener(SongItemClickListener.this));
		builder.create().show();
	}
}
