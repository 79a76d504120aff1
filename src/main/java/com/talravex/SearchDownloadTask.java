/*
 * Background job for a search-result download. It loads the result's page, extracts the real file
 * link, builds a DownloadTask with a .mp3.tmp path under MP3Downloads and queues it on the
 * activity's downloadService. It does not touch the UI: it reports to downloadHandler with what 2
 * and the file name on success, or what 1 and songName-singer.mp3 on any failure.
 */
package com.talravex;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.FileUtils;

final class SearchDownloadTask implements Runnable {
	String songName;
	String album;
	String singer;
	String downloadUrl;
	String lyricUrl;
	final SearchActivity activity;

	public SearchDownloadTask(SearchActivity searchActivity,
			String songName, String album, String singer, String downloadUrl,
			String lyricUrl) {
		activity = searchActivity;
		this.songName = songName;
		this.album = album;
		this.singer = singer;
		this.downloadUrl = downloadUrl;
		this.lyricUrl = lyricUrl;
	}

	public final void run() {
		try {
			String page = FileUtils.fetchUrl("http://mp3.sogou.com/"
					+ this.downloadUrl);

			// the real file link is the first href after the "dlinfo" marker
			int start = page.indexOf("class=\"dlinfo\"");
			if (start < 0 || page.indexOf("<a href=", start) < 0)
				throw new IOException("no download link");

			start = page.indexOf("<a href=", start);
			// Moves past the 8-character <a href= and its opening quote; a match at 40 puts start
			// at 49.
			start += 9;

			page = page.substring(start);
			int end = page.indexOf("\"");

			// Replaces the page-relative path with the extracted link; if no quote follows,
			// substring throws and the failure message is sent.
			this.downloadUrl = page.substring(0, end);
			
			DownloadTask task = new DownloadTask();
			task.setId(FileUtils.generateQueueId(this.activity));
			String fileName = FileUtils.uniqueFileName(
					Environment.getExternalStorageDirectory().getPath()
							+ "/MP3Downloads/", this.songName + "-" + this.singer,
					".mp3", 0);
			task.setFileName(fileName + ".mp3");
			task.setExtension(".mp3");
			task.setFilePath(Environment.getExternalStorageDirectory().getPath()
					+ "/MP3Downloads/" + fileName + ".mp3.tmp");

			try {
				
				task.setUrl(new URL(this.downloadUrl));
			} catch (MalformedURLException e) {
				throw e;
			}
			// Before the service is bound, or after it disconnects, downloadService is null, and
			// the resulting exception is sent as a failure.
			this.activity.downloadService.enqueue(task);
		    
		    Message message = new Message();
		    message.what = 2;
		    Bundle bundle = new Bundle();
		    bundle.putString("NAME", fileName + ".mp3");
		    message.setData(bundle);
		    this.activity.downloadHandler.sendMessage(message);		    
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("NAME", this.songName + "-" + this.singer + ".mp3");
			message.setData(bundle);
			this.activity.downloadHandler.sendMessage(message);
		}

	}
}
