package com.talravex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.talravex.downloader.PlayerState;

import java.io.File;

/**
 * Lists the songs of the library, of an artist, of an album or of a playlist.
 */
public class MusicsActivity extends Activity {
	/**
	 * Dialog telling that nothing was found
	 */
	private AlertDialog dialog = null;
	/**
	 * Used to construct the dialog
	 */
	private AlertDialog.Builder dialogBuilder = null;
	/**
	 * Selected position in list
	 */
	int selectedPosition;
	/**
	 * Get the maximum audio level
	 */
	private int maxVolume;
	/**
	 * Get the current audio level
	 */
	private int currentVolume;
	/**
	 * Audio manager used to change audio level
	 */
	private AudioManager audioManager = null;
	/**
	 * Add local music to list
	 */
	MusicCursorAdapter adapter = null;
	/**
	 * Load library cursor
	 */
	private Cursor cursor;
	/**
	 * Refreshes the list when the list broadcast is received
	 */
	private BroadcastReceiver refreshReceiver = new ListRefreshReceiver(this);
	/**
	 * Receive artist name pass by artist library, used to filter the selection cursor
	 */
	private String artist = null;
	/**
	 * Receive playlist id, used to load cursor for this playlist
	 */
	int playlistId = 0;
	/**
	 * Receive album name pass by album library, used to filter the selection cursor
	 */
	private String album = null;
	/**
	 * Construct selection statement
	 */
	private String selection = null;
	/**
	 * IDs of the listed songs
	 */
	int[] songIds;
	/**
	 * Artist list
	 */
	private String[] artists;
	/**
	 * Album list
	 */
	private String[] albums;
	/**
	 * Song titles
	 */
	String[] titles;
	/**
	 * Song full path
	 */
	String[] filePaths;
	/**
	 * List in view
	 */
	ListView listView;
	/**
	 * Load the songs of the library, filtered by the selection
	 */
	final void loadLibrary(){
		// Query without sort order if sorting fails
		try{
			// The sort order comes from the shared PlayerState.sortOrder; if the provider
			// rejects it, the catch repeats the same query unsorted. Indexes read below follow
			// this projection: 0 title, 1 duration, 2 artist, 3 _ID, 5 data, 6 album.
			cursor = this.getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Audio.Media.TITLE,
									MediaStore.Audio.Media.DURATION,
									MediaStore.Audio.Media.ARTIST,
									MediaStore.Audio.Media._ID,
									MediaStore.Audio.Media.DISPLAY_NAME,
									MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media.ALBUM }, 
							selection, null,
							PlayerState.sortOrder);
		}
		catch (Exception e){
			cursor = this.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.DURATION,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.DISPLAY_NAME,
							MediaStore.Audio.Media.DATA,
							MediaStore.Audio.Media.ALBUM }, 
					selection, null,
					null);
		}
		
		// A null or empty cursor empties the list, shows the "empty" message and returns before any
		// array or adapter is set.
		if(cursor == null || cursor.getCount() == 0){
			if(cursor != null)
				cursor.close();
			listView.setAdapter(null);
			this.dialogBuilder = new AlertDialog.Builder(this);
			this.dialogBuilder.setMessage(getString(R.string.empty)).setPositiveButton("OK", null);
			this.dialog = this.dialogBuilder.create();
			this.dialog.show();
			return;
		}
		else{
			cursor.moveToFirst();
			songIds = new int[cursor.getCount()];
			titles = new String[cursor.getCount()];
			filePaths = new String[cursor.getCount()];
			albums = new String[cursor.getCount()];
			artists = new String[cursor.getCount()];
			
			// Fill the song information from the cursor
			for(int i = 0 ; i < cursor.getCount() ; i++){
				songIds[i] = cursor.getInt(3);
				titles[i] = cursor.getString(0);
				albums[i] = cursor.getString(6);
				artists[i] = cursor.getString(2);
				filePaths[i] = cursor.getString(5);
	            cursor.moveToNext();
			}
			// The cursor is handed on after the loop, so it is positioned past the last row; the
			// arrays filled above are index-aligned with the list rows.
			adapter = new MusicCursorAdapter(this, cursor);
			listView.setAdapter(adapter);
		}		
	}
	/**
	 * Reload the list the way the screen loaded it: its playlist, or the library with the
	 * screen's artist or album selection
	 */
	final void reloadList(){
		if(playlistId != 0)
			loadPlaylist();
		else
			loadLibrary();
	}
	/**
	 * Load playlist to list
	 */
	final void loadPlaylist(){
		// Query the audio id for this playlist
		String[] mCursorCols = new String[] { "audio_id" }; 
		// Members come back in play order and only audio_id is read; each song's details then come
		// from a separate query per member.
		Cursor cursor = this.getContentResolver().query(
			          MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), 
			          mCursorCols, 
			          null, null,
			          MediaStore.Audio.Playlists.Members.PLAY_ORDER); 
		if(cursor != null){
			// Get the audio information from cursor
			cursor.moveToFirst();
			songIds = new int[cursor.getCount()];
			titles = new String[cursor.getCount()];
			filePaths = new String[cursor.getCount()];
			albums = new String[cursor.getCount()];
			artists = new String[cursor.getCount()];
			// Durations are collected only on this path, for the array adapter.
			int[] durations = new int[cursor.getCount()]; 
			Cursor tempCursor;
			for(int i = 0 ; i < cursor.getCount() ; i++){
				// Using the audio id to retrieve every song's information
				songIds[i] = cursor.getInt(0);
				// Selects one song by _ID with a bound argument; indexes follow the same
				// projection as loadLibrary.
				tempCursor = this.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media.DURATION,
								MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media._ID,
								MediaStore.Audio.Media.DISPLAY_NAME,
								MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media.ALBUM }, 
						MediaStore.Audio.Media._ID + "=?", 
						new String[]{ String.valueOf(songIds[i])}, 
						null);
				// A member whose song is gone from the library has no row here and keeps its
				// empty entry; the member cursor moves on either way.
				if(tempCursor != null && tempCursor.moveToFirst()){
					titles[i] = tempCursor.getString(0);
					albums[i] = tempCursor.getString(6);
					artists[i] = tempCursor.getString(2);
					filePaths[i] = tempCursor.getString(5);
					durations[i] = tempCursor.getInt(1);
				}
				if(tempCursor != null)
					tempCursor.close();
				cursor.moveToNext();
			}
			cursor.close();
			listView.setAdapter(new MusicArrayAdapter(this, titles, durations, artists, songIds));
		}
		else{//Cannot query for the audio id of this playlist
			this.dialogBuilder = new AlertDialog.Builder(this);
			this.dialogBuilder.setMessage(getString(R.string.empty)).setPositiveButton("OK", null);
			this.dialog = this.dialogBuilder.create();
			this.dialog.show();
		}
	}
	/**
	 * Play the listed songs, starting at the given position
	 */
	static void playSong(MusicsActivity activity, int position){
		// The arrays are published to PlayerState and also sent as extras; position indexes
		// into them, so they must be the ones this list was built from.
		PlayerState.songIds = activity.songIds;
		PlayerState.songTitles = activity.titles;
		Intent intent = new Intent(activity, PlayActivity.class);
		intent.putExtra("_ids", PlayerState.songIds);
		intent.putExtra("_titles", PlayerState.songTitles);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}
	/**
	 * Remove the song at the given position from the media library
	 */
	static void deleteFromLibrary(MusicsActivity activity, int position){
		activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Audio.Media._ID + "=" + activity.songIds[position], null);
	}
	/**
	 * Delete the file of the song at the given position
	 */
	static void deleteFile(MusicsActivity activity, int position){
		new File(activity.filePaths[position]).delete();
	}
	/**
	 * Remove the song at the given position from the current playlist
	 */
	static void removeFromPlaylist(MusicsActivity activity, int position){
		// Deletes every member row of this playlist with that audio id, so a song listed twice is
		// removed from all its places.
		activity.getContentResolver().delete(
				MediaStore.Audio.Playlists.Members.getContentUri("external", activity.playlistId),
				MediaStore.Audio.Playlists.Members.AUDIO_ID + "=" + activity.songIds[position], null);
	}
	/**
	 * Show the playlists to choose from
	 */
	static void showPlaylistChooser(MusicsActivity activity){
		// ids[i] pairs with names[i], so the click listener maps the chosen item back to its
		// playlist id; with no playlists both arrays are empty.
		Cursor playlistCursor = activity.getContentResolver().query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME },
				null, null, null);
		playlistCursor.moveToFirst();
		int count = playlistCursor.getCount();
		String[] names = new String[count];
		int[] ids = new int[count];
		for(int i = 0 ; i < count ; i++){
			names[i] = playlistCursor.getString(1);
			ids[i] = playlistCursor.getInt(0);
			playlistCursor.moveToNext();
		}
		playlistCursor.close();
		new AlertDialog.Builder(activity).setTitle("Select a playlist").setIcon(android.R.drawable.ic_dialog_info)
				.setItems(names, new AddToPlaylistClickListener(activity, ids))
				.setNegativeButton(R.string.dialog_channel, null).show();
	}
	/**
	 * Adjust the music volume with the volume keys
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean consumed = false;
		int action = event.getAction();

		int keyCode = event.getKeyCode();
		// Both actions of the volume keys skip super and return false; only ACTION_UP changes the
		// level.
		switch (keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_UP){
				// Use sound manager to manage this operation
				if(currentVolume < maxVolume)
					currentVolume++;
				// Flags 0 means no volume UI and no sound for the change.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_UP){
				if(currentVolume > 0)
					currentVolume--;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
			break;
		
		default:
			consumed = super.dispatchKeyEvent(event);
		break;	
		}
		return consumed;
	}
	/**
	 * On creating this activity load the songs to list
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);

	    AdWhirlLayout adWhirlLayout;
	    RelativeLayout.LayoutParams adWhirlLayoutParams;
	    adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");   
	    adWhirlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    ((LinearLayout) this.findViewById(R.id.gmADTopLayout)).addView(adWhirlLayout, adWhirlLayoutParams);
		
		Intent intent = getIntent();
		try{
			// Filter cursor by artist name
			this.artist = intent.getExtras().getString("artist");
			// Quotes are doubled so the value stays one SQL string literal, e.g. It's becomes
			// 'It''s'.
			if(artist != null)
				this.selection = MediaStore.Audio.Media.ARTIST + "=" + "'" + this.artist.replace("'","''") + "'";
		}
		catch(Exception e){}
		
		try{
			//Filter by album name
			this.album = intent.getExtras().getString("album");
			// An album extra replaces any artist filter set above rather than combining with it.
			if(album != null)
				this.selection = MediaStore.Audio.Media.ALBUM + "=" + "'" + this.album.replace("'","''") + "'";
		}
		catch(Exception e){
		}
		
		// A missing extra throws inside each try and leaves the default; playlistId 0 means no
		// playlist and selects the library path below.
		try{
			// If received playlist information
			this.playlistId = intent.getExtras().getInt("playlists");
		}
		catch(Exception e){
		}
		
		// Must be found before loading, as both loaders set its adapter.
		this.listView = (ListView)findViewById(R.id.localmp3List);
		
		if(playlistId != 0)	// If user clicked playlist
			this.loadPlaylist();
		else				// click song
			this.loadLibrary();
		// Register click listener
		listView.setOnItemClickListener(new SongItemClickListener(this));
		
		// Used to set volume
		this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// dispatchKeyEvent steps up and down from these two values.
		this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		this.currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	/**
	 * Create edit dialog to change the ID3 tag
	 */
	@Override
	protected Dialog onCreateDialog(int id){
			
				LayoutInflater factory = LayoutInflater.from(this);
				LinearLayout textEntryView = (LinearLayout) factory.inflate(
						R.layout.alert_dialog_edit_tags, null);
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				
				EditText etxtSongName = (EditText)textEntryView.findViewById(R.id.etxtSongName);
				EditText etxtAlbum = (EditText)textEntryView.findViewById(R.id.etxtAlbum);
				EditText etxtArtist = (EditText)textEntryView.findViewById(R.id.etxtArtist);
				
				// Initialize edit text with the song tag info
				etxtSongName.setText(titles[this.selectedPosition]);
				etxtAlbum.setText(albums[this.selectedPosition]);
				etxtArtist.setText(artists[this.selectedPosition]);
				
				alert.setTitle(R.string.search_lyric_dialog_text_entry);
				alert.setView(textEntryView);
				// Save what user input
	        	alert.setPositiveButton("Save",new TagEditClickListener(this, etxtSongName, etxtAlbum, etxtArtist));
	        	// Cancel user's input
	        	alert.setNegativeButton("Cancel", new DismissDialogClickListener(this) );

	        	return alert.create();
	}
	/**
	 * Create menu item
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(1, R.id.menuSort, 2, "Sort").setIcon(android.R.drawable.ic_menu_sort_by_size);
		return true;
	}
	/**
	 * Handles item selections
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) { 
			case R.id.menuSort:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Sort"); 
				CharSequence[] items = {"Sort by title","Sort by time desc", "Sort by time asc", "Sort by artist", "Sort by album"};
				// sort[i] pairs with items[i]; the two time entries order by _ID, not by a date
				// column.
				final String[] sort = {MediaStore.Audio.Media.TITLE + " ASC", MediaStore.Audio.Media._ID + " DESC",MediaStore.Audio.Media._ID + " ASC",MediaStore.Audio.Media.ARTIST + " ASC",MediaStore.Audio.Media.ALBUM + " ASC"};
				builder.setItems(items,new SortChoiceClickListener(this, sort));
				builder.create().show(); 
			break; 
		} 
		return true; 
	}
	/**
	 * Remove the dialog so that it is created again next time
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog){
		// This way the edit fields are always filled from the row selected when the dialog is
		// shown.
		this.removeDialog(id);
	}
	/**
	 * Set refresh receiver listen on refresh channel
	 */
	@Override
	protected void onStart(){
		// Refresh the list when received save/delete broadcast
		IntentFilter iFilter = new IntentFilter();
        // Must match the action sent after a save or delete; registered here and unregistered in
        // onStop, so the list refreshes only while visible.
        iFilter.addAction("com.talravex.list");
        this.registerReceiver(refreshReceiver, iFilter);
        
		super.onStart();
	}
	/**
	 * Unregister the refresh receiver
	 */
	@Override
	protected void onStop(){
		super.onStop();
		this.unregisterReceiver(refreshReceiver);
	}
}
