package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravex.downloader.PlayerState;

/**
 * Adapter over parallel arrays. titles, durations, paths and ids must share one length, because
 * getCount uses ids.length.
 */
public final class MusicArrayAdapter extends BaseAdapter {

	private Context context;
	private String[] titles = null;
	private int[] durations = null;
	private String[] paths = null;
	private int[] ids = null;

	/**
	 * Initialize the adapter object
	 * 
	 * @param context The context
	 * @param titles The titles of the list items
	 * @param durations The durations of the list items
	 * @param paths The path of the list items
	 * @param ids The ids of the list items
	 */
	public MusicArrayAdapter(Context context, String[] titles,
			int[] durations, String[] paths, int[] ids) {
		this.context = context;
		this.titles = titles;
		this.durations = durations;
		this.paths = paths;
		this.ids = ids;
	}

	/**
	 * Get the number of list items
	 * 
	 * @return The number of items
	 */
	@Override
	public int getCount() {
		return ids.length;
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
		convertView = mInflater.inflate(R.layout.musiclist, null);
		TextView t = (TextView) convertView.findViewById(R.id.music);
		t.setText(titles[position]);
		t = (TextView) convertView.findViewById(R.id.singer);
		// The singer view shows the file path.
		t.setText(paths[position]);
		t = (TextView) convertView.findViewById(R.id.time);
		// Durations are in milliseconds and minutes wrap at 60. For example, 3725000 ms shows
		// "02:05".
		int second = durations[position] / 1000;
		final int minute = (second / 60) % 60;
		second %= 60;
		t.setText(String.format("%02d:%02d", minute, second));
		ImageView view = (ImageView) convertView.findViewById(R.id.isplaying);
		// Rows are inflated fresh on every call, so only the matching row shows the playing icon.
		if (ids[position] == PlayerState.playingId) {
			view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
