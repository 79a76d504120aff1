/*
 * Shows the music menu layout and gives each of its four buttons a listener that opens the
 * matching list screen.
 */
package com.talravex;

import android.app.Activity;
import android.os.Bundle;

/**
 * The local library menu: songs, artists, albums and playlists.
 */
public class MusicMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_main);
		// Each listener receives this activity, so the screens it opens start from it.
		findViewById(R.id.btnSongs).setOnClickListener(new OpenSongsClickListener(this));
		findViewById(R.id.btnArtists).setOnClickListener(new OpenArtistsClickListener(this));
		findViewById(R.id.btnAlbums).setOnClickListener(new OpenAlbumsClickListener(this));
		findViewById(R.id.btnPlayLists).setOnClickListener(new OpenPlayListsClickListener(this));
	}
}
