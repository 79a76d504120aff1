package com.talravex;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.MediaStore.Audio.Media;
import android.widget.EditText;

/**
 * Saves the edited title, album and artist of the selected song to the media store.
 */
final class TagEditClickListener implements DialogInterface.OnClickListener {

	private final MusicsActivity activity;
	private final EditText titleInput;
	private final EditText albumInput;
	private final EditText artistInput;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 * @param titleInput The title editor
	 * @param albumInput The album editor
	 * @param artistInput The artist editor
	 */
	TagEditClickListener(MusicsActivity activity,
			EditText titleInput, EditText albumInput,
			EditText artistInput) {
		this.activity = activity;
		this.titleInput = titleInput;
		this.albumInput = albumInput;
		this.artistInput = artistInput;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any exception is ignored and no message is shown.
		try {
			ContentValues values = new ContentValues();
			values.put(Media.TITLE, titleInput.getText().toString());
			values.put(Media.ALBUM, albumInput.getText().toString());
			values.put(Media.ARTIST, artistInput.getText().toString());
			// The row is picked by the id at selectedPosition, so that index must still match the ids
			// array shown when the dialog opened.
			activity.getContentResolver().update(Media.EXTERNAL_CONTENT_URI, values,
					"_id=" + activity.songIds[activity.selectedPosition], null);
			activity.reloadList();
			// After the reload the song listener is set again and the edited row is scrolled into
			// view.
			activity.listView
					.setOnItemClickListener(new SongItemClickListener(activity));
			activity.listView.setSelection(activity.selectedPosition);
		} catch (Exception e) {
		}
	}
}
