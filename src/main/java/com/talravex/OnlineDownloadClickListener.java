/*
 * Builds a DownloadTask for the song the activity is playing and hands it to the bound download
 * service. The task gets a unique queue id and a file name that does not clash in MP3Downloads. It
 * also gets a temp path and the activity's downloadUrl; the order of these steps is set below.
 */
package com.talravex;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.FileUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Queues the current online song for download into MP3Downloads on external storage.
 */
final class OnlineDownloadClickListener implements View.OnClickListener {

	private final OnlinePlayActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	OnlineDownloadClickListener(OnlinePlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onClick method
	 */
	@Override
	public void onClick(View v) {
		DownloadTask task = new DownloadTask();
		// generateQueueId needs the activity as a Context. The id becomes the task's key in the
		// queue.
		task.setId(FileUtils.generateQueueId(activity));
		// uniqueFileName returns the base name without extension. ".mp3" is added for the final
		// file and ".mp3.tmp" for the temp file in the same folder.
		String fileName = FileUtils.uniqueFileName(Environment
				.getExternalStorageDirectory().getPath() + "/MP3Downloads/"
				, activity.singer + "-" + activity.songName, ".mp3", 0);
		// The stored file name is the final name with ".mp3". For example, base "Song-Singer"
		// becomes "Song-Singer.mp3", and the temp path ends in "Song-Singer.mp3.tmp".
		task.setFileName(fileName + ".mp3");
		task.setExtension(".mp3");
		task.setFilePath(Environment.getExternalStorageDirectory().getPath()
				+ "/MP3Downloads/" + fileName + ".mp3.tmp");
		try {
			task.setUrl(new URL(activity.downloadUrl));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// downloadService is set by PlayServiceConnection and is null until the service is bound.
		activity.downloadService.enqueue(task);
		// The toast shows the base name without ".mp3", in parentheses, before the add_download
		// text.
		Toast.makeText(activity, "(" + fileName + ")" + activity.getString(R.string.add_download), Toast.LENGTH_SHORT)
				.show();
	}
}
