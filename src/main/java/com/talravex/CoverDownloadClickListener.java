package com.talravex;

import android.content.DialogInterface;
import android.widget.EditText;

final class CoverDownloadClickListener implements
		DialogInterface.OnClickListener {

	private final PlayActivity activity;
	private final EditText urlInput;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 * @param urlInput The cover url editor
	 */
	CoverDownloadClickListener(PlayActivity activity,
			EditText urlInput) {
		this.activity = activity;
		this.urlInput = urlInput;
	}

	/**
	 * Start the cover download task
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The download runs on its own thread. The file is named from currentName plus ".png".
		new Thread(new CoverDownloadTask(activity, urlInput
				.getText().toString(), activity.currentName + ".png")).start();
	}

}
