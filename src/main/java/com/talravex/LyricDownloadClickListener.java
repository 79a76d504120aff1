package com.talravex;

import android.content.DialogInterface;
import android.widget.EditText;

final class LyricDownloadClickListener implements
		DialogInterface.OnClickListener {

	private final PlayActivity activity;
	private final EditText urlInput;

	/**
	 * Construct the object
	 * 
	 * @param activity The activity instance
	 * @param urlInput The lyric url editor
	 */
	LyricDownloadClickListener(PlayActivity activity,
			EditText urlInput) {
		this.activity = activity;
		this.urlInput = urlInput;
	}

	/**
	 * Override the dialog item click callback
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The download runs on its own thread. The file is named from currentName plus ".txt".
		new Thread(new LyricDownloadTask(activity, urlInput.getText()
				.toString(), activity.currentName + ".txt")).start();
	}

}
