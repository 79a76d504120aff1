/*
 * Background job for a chart download. It fetches the song's page from the search site, pulls the
 * real file link out of it and queues a DownloadTask on the activity's service. Because it runs
 * off the UI thread, it posts its result toasts through runOnUiThread.
 */
package com.talravex;

import android.os.Environment;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.FileUtils;

final class RankDownloadTask implements Runnable {
	String songName;
	String album;
	String singer;
	String downloadUrl;
	String lyricUrl;
	final RankActivity activity;
	
	public RankDownloadTask(RankActivity rankActivity,String songName,String album,String singer,String downloadUrl,String lyricUrl) {
		activity=rankActivity;
		this.songName=songName;
		this.album=album;
		this.singer=singer;
		this.downloadUrl=downloadUrl;
		this.lyricUrl=lyricUrl;
	}
	
	public final void run()
	  {
		try {
			String page=FileUtils.fetchUrl("http://mp3.sogou.com/"+downloadUrl);
			
			// the real file link is the first href after the "dlinfo" marker
			int start=page.indexOf("class=\"dlinfo\"");
			// Both markers are checked up front, so a page without a link raises an IOException
			// and ends in the failure toast.
			if(start<0 || page.indexOf("<a href=", start)<0) throw new IOException("no download link");
			
			start=page.indexOf("<a href=", start);
			// Skips the 8 characters of <a href= plus the opening quote: a match at index 100
			// moves start to 109, the first character of the link.
			start+=9;
			
			page=page.substring(start);
			// The link ends at the next quote; if there is none, end is -1, substring throws, and
			// the failure toast is shown.
			int end=page.indexOf("\"");
			
			downloadUrl=page.substring(0, end);
			
			DownloadTask task = new DownloadTask();
	        task.setId(FileUtils.generateQueueId(activity));
	        // The download is written to a .mp3.tmp path under MP3Downloads, while the task's file
	        // name keeps the .mp3 ending.
	        String fileName = FileUtils.uniqueFileName(Environment.getExternalStorageDirectory().getPath() + "/MP3Downloads/", this.songName+"-"+singer, ".mp3", 0);
	        task.setFileName(fileName + ".mp3");
	        task.setExtension(".mp3");
	        task.setFilePath(Environment.getExternalStorageDirectory().getPath() + "/MP3Downloads/" + fileName + ".mp3.tmp");
	      
	        try {
				task.setUrl(new URL(downloadUrl));
			} catch (MalformedURLException urlException) {
				throw urlException;
			}
	        activity.service.enqueue(task);
	        
	        activity.runOnUiThread(new Runnable() { public void run() {
	        Toast.makeText(activity, "("+fileName+")"+
  		   		activity.getString(R.string.add_download), Toast.LENGTH_SHORT).show();
	        }});
	        
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(activity, songName+"-"+singer+".mp3"+
					activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
			}});
		}
		
	  }
}
