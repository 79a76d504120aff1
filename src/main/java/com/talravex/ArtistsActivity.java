/*
 * Lists every distinct artist value from the media library, in sorted order. A tap hands that
 * row's artist to ArtistItemClickListener through artistNames.
 */
package com.talravex;

import android.app.ListActivity;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.Set;

/**
 * Lists the artists of the media library; a tap lists that artist's songs.
 */
public class ArtistsActivity extends ListActivity {
	/**
	 * Artist of each row, in list order
	 */
	String[] artistNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Grouping on the artist column fills both map columns with the artist. Only the keys are
		// kept, so each artist appears once and in sort order.
		Set<String> names = AlbumsActivity.singersBy(this, MediaStore.Audio.Media.ARTIST).keySet();
		artistNames = names.toArray(new String[names.size()]);
		setListAdapter(new ArtistAdapter(this, artistNames));
		getListView().setOnItemClickListener(new ArtistItemClickListener(this));
	}
}
