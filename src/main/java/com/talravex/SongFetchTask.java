package com.talravex;

import android.os.Message;
import android.widget.Toast;

import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.FileUtils;

final class SongFetchTask implements Runnable {
	final RankActivity activity;

	SongFetchTask(RankActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Runs in the background for the current chartNum. parseChart fills the titles and details that
	 * RankResultHandler reads.
	 */
	public final void run() {
		activity.url = "http://music.sogou.com/song/" + DownloadQueue.chartFileNames[activity.chartNum];
		try {
			String html = FileUtils.fetchUrl(activity.url);
			RankActivity.parseChart(activity, html);
			Message msg = new Message();
			// 通知前端，现在开始处理结果
			try {
				activity.messageHandler.sendMessage(msg);
			} catch (IllegalStateException e) {
				Toast.makeText(activity, activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG).show();
			} catch (Exception ex) {
				// 不让前台看到错误，仅弹出提示
				Toast.makeText(activity, activity.getString(R.string.search_data_falied), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// The error fields are set first, for the handler to report.
			activity.errorMessage = activity.getString(R.string.linkFailure);
			activity.hasError = true;
			activity.messageHandler.sendMessage(new Message());
		}
	}
}
