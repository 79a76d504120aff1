/*
 * Supplies list rows for an array of artist names. Each row is inflated from the artist layout,
 * shows the name at its position and carries the same fixed artist icon.
 */
package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public final class ArtistAdapter extends BaseAdapter {
	private Context context;

	private String[] artists;

	public ArtistAdapter(Context context, String[] artists) {
		this.artists=artists;
		this.context = context;
	}

	public final int getCount() {
		// Row count follows the array length, so every position from 0 to length-1 is indexed
		// directly in getView.
		return artists.length;
	}

	/**
	 * Returns the boxed position rather than the artist name; callers read the name from the array
	 * by index.
	 */
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		View itemView = LayoutInflater.from(this.context).inflate(
				R.layout.artist, null);
		
		((TextView) itemView.findViewById(R.id.txtArtist))
				.setText(artists[position]);
		
		((ImageView) itemView.findViewById(R.id.imageArtists))
		.setImageResource(R.drawable.ic_mp_artist);

		return itemView;
	}

}
