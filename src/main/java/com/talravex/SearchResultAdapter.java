/*
 * Builds search-result rows from four parallel lists of strings (title, singer, album, size) and
 * shortens titles over 24 characters. The lists are held by reference, so the rows show whatever
 * the activity has put in them when notifyDataSetChanged is called.
 */
package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.talravex.downloader.FileUtils;

public final class SearchResultAdapter extends BaseAdapter {
	private Context context;

	private ArrayList albums;

	private ArrayList singers;

	private ArrayList sizes;

	private ArrayList titles;

	public SearchResultAdapter(Context context,
			ArrayList titles, ArrayList singers,
			ArrayList albums, ArrayList sizes) {
		this.context = context;
		this.titles = titles;
		this.singers = singers;
		this.albums = albums;
		this.sizes = sizes;
	}

	public final int getCount() {
		// Only titles sets the count, so singers, albums and sizes need at least as many entries.
		return titles.size();
	}

	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		View itemView = LayoutInflater.from(this.context).inflate(
				R.layout.searchadapter, null);
		TextView titleText = (TextView) itemView.findViewById(R.id.music);
		// Each element is cast to String, so a non-String entry throws here. Long titles are
		// trimmed and passed to FileUtils.truncateToBytes; if that throws, the layout's text
		// stays.
		if (((String) titles.get(position)).toString().length() > 24) {
			try {
				titleText.setText(FileUtils.truncateToBytes(((String) titles
						.get(position)).toString().trim()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			titleText
					.setText(((String) titles.get(position))
							.toString());
		}
		((TextView) itemView.findViewById(R.id.singer))
				.setText(((String) singers.get(position)).toString());
		((TextView) itemView.findViewById(R.id.album))
				.setText(((String) albums.get(position)).toString());
		((TextView) itemView.findViewById(R.id.size))
				.setText(((String) sizes.get(position)).toString());

		return itemView;
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
