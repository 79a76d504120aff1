/*
 * Lists the device's MediaStore audio playlists and lets the user create, rename and delete them.
 * loadPlaylists refills the parallel names and ids arrays and sets a new adapter on the list view.
 * Rename and delete act on the row index held in selected. Every dialog is rebuilt each time it is
 * shown, because onPrepareDialog removes it.
 */
package com.talravex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

public class PlayListsActivity extends Activity {
	/**
	 * names[i] and ids[i] describe the same playlist row, in cursor order.
	 */
	private String[] names;
	private ListView playlistView;
	PlaylistAdapter adapter;
	int[] ids;
	/**
	 * Row index used by rename, by the rename dialog's prefilled name and by the delete
	 * confirmation.
	 */
	int selected;

	/**
	 * Column 0 is _ID and column 1 is NAME, by the projection's order. An empty table gives empty
	 * arrays and an empty list. A null cursor leaves the arrays and the adapter as they were.
	 */
	final void loadPlaylists() {
		final Cursor cursor = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME },
			null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			names = new String[cursor.getCount()];

			ids = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = cursor.getString(1);
				ids[i] = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
			adapter = new PlaylistAdapter(this, names);
			playlistView.setAdapter(adapter);
		}
	}

	/**
	 * The insert is followed by a full reload, so the new playlist appears wherever MediaStore
	 * orders it.
	 */
	final void addPlaylist(String name) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, name);
		getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		loadPlaylists();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the MediaStore row changes here; names, ids and the adapter keep their contents until
	 * loadPlaylists runs again.
	 */
	final void deletePlaylist(int index) {
		getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
			MediaStore.Audio.Playlists._ID + "=" + ids[index], null);
	}

	/**
	 * Rename the playlist picked from the context menu
	 */
	final void renamePlaylist(String name) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, name);
		// Updates the one row whose _ID equals ids[selected], then reloads the list the same way
		// addPlaylist does.
		getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
			MediaStore.Audio.Playlists._ID + "=" + ids[selected], null);
		loadPlaylists();
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Item 1 opens the rename dialog. Item 2 asks for confirmation, and its NO button has no
		// listener, so it only closes the alert.
		switch (item.getItemId()) {
			case 1: {
				showDialog(1);
				break;
			}
			case 2: {
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayListsActivity.this);
				builder.setMessage(getString(R.string.removePlaylist))
					.setPositiveButton("YES", new PlayListDeleteConfirmListener(PlayListsActivity.this))
					.setNegativeButton("NO", null);
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}
		return true;

	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.playlists);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
		LinearLayout layout = (LinearLayout) findViewById(R.id.gmADTopLayout);
		layout.addView(adWhirlLayout, params);

		playlistView = (ListView) findViewById(R.id.playlists);
		// Must follow the findViewById above, because loadPlaylists sets its adapter on
		// playlistView.
		loadPlaylists();

		playlistView.setOnItemClickListener(new PlayListItemClickListener(PlayListsActivity.this));
		playlistView.setOnCreateContextMenuListener(new PlayListContextMenuListener(PlayListsActivity.this));
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog created = null;
		// Both cases use the same layout. Id 1 renames and prefills names[selected]; every other
		// id, including 2 from the options menu, creates an empty playlist.
		switch (id) {
			case 1: {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(PlayListsActivity.this).inflate(R.layout.alert_dialog_playlist, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayListsActivity.this);
				EditText editText = (EditText) layout.findViewById(R.id.etxtPlaylistName);
				editText.setText(names[selected]);
				builder.setView(layout);
				builder.setPositiveButton(R.string.dialog_save,
					new PlayListRenameListener(PlayListsActivity.this, editText));
				builder.setNegativeButton(R.string.dialog_channel,
					new PlayListsDismissListener(PlayListsActivity.this));
				created = builder.create();
				break;
			}
			default: {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(PlayListsActivity.this).inflate(R.layout.alert_dialog_playlist, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayListsActivity.this);
				EditText editText = (EditText) layout.findViewById(R.id.etxtPlaylistName);
				builder.setView(layout);
				builder.setPositiveButton(R.string.dialog_save,
					new PlayListCreateListener(PlayListsActivity.this, editText));
				builder.setNegativeButton(R.string.dialog_channel,
					new PlayListsCancelListener(PlayListsActivity.this));
				created = builder.create();
				break;
			}
		}
		return created;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, 1, 2, "Add new playlist").setIcon(android.R.drawable.ic_menu_sort_by_size);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case 1: {
				// Item 1 is the only entry added in onCreateOptionsMenu; it opens the create
				// dialog.
				showDialog(2);
				break;
			}
		}
		return true;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		removeDialog(id);
	}

}
