package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravex.downloader.FileUtils;

import java.util.HashMap;

/**
 * Album list adapter. Singers are looked up by album name, so albums with the same name show the
 * same singer.
 */
public final class AlbumAdapter extends BaseAdapter {

	private Context context = null;
	private String[] albumNames = null;
	private HashMap singersByAlbum = null;

	/**
	 * Initialize the adapter object
	 * 
	 * @param context The context
	 * @param albumNames The names of the albums
	 * @param singersbyAlbum The singers of the albums
	 */
	public AlbumAdapter(Context context, String[] albumNames,
			HashMap singersbyAlbum) {
		this.context = context;
		this.albumNames = albumNames;
		this.singersByAlbum = singersbyAlbum;
	}

	/**
	 * Get the number of list items
	 * 
	 * @return The number of items
	 */
	@Override
	public int getCount() {
		return albumNames.length;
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
		convertView = mInflater.inflate(R.layout.album, null);
		TextView t = (TextView) convertView.findViewById(R.id.album);
		// Names longer than 24 characters are abbreviated. If abbreviating throws, the label keeps
		// its layout text.
		if (albumNames[position].length() > 24) {
			try {
				t.setText(FileUtils
						.truncateToBytes(albumNames[position]));
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			t.setText(albumNames[position]);
		}
		t = (TextView) convertView.findViewById(R.id.mysinger);
		// An album missing from the map leaves the singer text empty.
		t.setText((CharSequence) singersByAlbum.get(albumNames[position]));
		ImageView view = (ImageView) convertView.findViewById(R.id.Albumsitem);
		// Every row uses the same default album icon.
		view.setImageResource(R.drawable.ic_mp_album);
		return convertView;
	}
}
