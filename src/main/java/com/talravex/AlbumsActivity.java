/*
 * Reads the album and artist columns of every audio file on external storage and groups them by
 * album. Album names become the rows, and each album's singer is shown beside it. singersBy is
 * static so ArtistsActivity can reuse it for artists. onCreate has to fill albumNames before the
 * click listener reads it.
 */
package com.talravex;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.LinkedHashMap;

/**
 * Lists the albums of the media library with their singer; a tap lists that album's songs.
 */
public class AlbumsActivity extends ListActivity {
	/**
	 * Album of each row, in list order
	 */
	String[] albumNames;

	/**
	 * Each value of the media column once, in sort order, with the singer of its last song
	 */
	static LinkedHashMap<String, String> singersBy(Context context, String column) {
		// The query asks for only the chosen column and the artist, sorted by the chosen column.
		// The cursor therefore meets each group of equal values in a row.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { column, MediaStore.Audio.Media.ARTIST }, null, null, column);
		LinkedHashMap<String, String> singers = new LinkedHashMap<String, String>();
		while (cursor.moveToNext()) {
			// put on a key already present replaces its value but keeps the key's first position.
			// For example, rows (A, x), (A, y), (B, z) give {A=y, B=z}, still in sort order.
			singers.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return singers;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinkedHashMap<String, String> singersByAlbum = singersBy(this, MediaStore.Audio.Media.ALBUM);
		// The array takes the map's key order, which is the adapter's row order. That is why a row
		// position picks the right album.
		albumNames = singersByAlbum.keySet().toArray(new String[singersByAlbum.size()]);
		setListAdapter(new AlbumAdapter(this, albumNames, singersByAlbum));
		getListView().setOnItemClickListener(new AlbumItemClickListener(this));
	}
}
