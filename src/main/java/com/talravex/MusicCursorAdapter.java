package com.talravex;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravex.downloader.FileUtils;
import com.talravex.downloader.PlayerState;

/**
 * Adapter over a cursor read by column index: 0 for the music text, 1 as a duration, 2 for the
 * singer text, and 3 compared with playingId.
 */
public final class MusicCursorAdapter extends BaseAdapter {

	private Context context = null;
	private Cursor cursor = null;

	/**
	 * Initialize the adapter object
	 * 
	 * @param context The context
	 * @param cursor The cursor of list items
	 */
	public MusicCursorAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
	}

	/**
	 * Get the number of list items
	 * 
	 * @return The number of items
	 */
	@Override
	public int getCount() {
		// The adapter holds the cursor and never closes it.
		return cursor.getCount();
	}

	/**
	 * Get the selected position
	 * 
	 * @param position The item position
	 * 
	 * @return The item
	 */
	@Override
	public Object getItem(int position) {
		// Both item and id are simply the position.
		return position;
	}

	/**
	 * Get the position of the selected list item
	 * 
	 * @param position The item position
	 * 
	 * @return The item position
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get the view to fill the item
	 * 
	 * @param position The item position
	 * @param convertView The convert view
	 * @param parent The view group
	 * 
	 * @return The view object
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		// A fresh row is inflated on every call and convertView is never reused. That is why the
		// icon only ever needs to be set VISIBLE; a recycled row would keep a stale icon.
		convertView = mInflater.inflate(R.layout.musiclist, null);
		cursor.moveToPosition(position);
		TextView t = (TextView) convertView.findViewById(R.id.music);
		t.setText(cursor.getString(0).trim());
		t = (TextView) convertView.findViewById(R.id.singer);
		t.setText(cursor.getString(2));
		t = (TextView) convertView.findViewById(R.id.time);
		t.setText(FileUtils.formatDuration(cursor.getInt(1)));
		ImageView view = (ImageView) convertView.findViewById(R.id.isplaying);
		if (cursor.getInt(3) == PlayerState.playingId) {
			view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
