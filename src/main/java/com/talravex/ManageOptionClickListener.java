/*
 * Acts on the option picked in the task management dialog. The option number is read from the
 * row's tv_manageid text, not from its position. Options either change status, re-enqueue fresh
 * copies through the bound service, show dialog 2, or open SearchActivity, working on the task
 * DingActivity.selectedId or on every task in DownloadTaskMap.tasks. After any option, including
 * an unknown number, the dialog is closed and the list refreshed.
 */
package com.talravex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;

final class ManageOptionClickListener implements AdapterView.OnItemClickListener {
	Dialog dialog;
    final DingActivity activity;
    public ManageOptionClickListener(DingActivity activity, Dialog dialog) {
		this.activity=activity;
		this.dialog=dialog;
	}
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
    	TextView manageIDTextView = (TextView) view
				.findViewById(R.id.tv_manageid);
		// Integer.valueOf throws NumberFormatException if the text is not a whole number.
		int manageID = Integer.valueOf(manageIDTextView.getText().toString());
		
		switch (manageID) {
		
        case 0: {
        	// Only the selected task moves to status 2.
        	DownloadTaskMap.tasks.get(activity.selectedId).setStatus(2);
            break;
        }

        case 1: {
            // Every task at status 1 moves to status 2, and tasks at any other status are left
            // unchanged.
            for (Object key : DownloadTaskMap.tasks.keySet()) {
                if(DownloadTaskMap.tasks.get(key).getStatus() == 1) {
            	 DownloadTaskMap.tasks.get(key).setStatus(2);
                }
            }

            break;
        }
        case 2: {
        	// The retry copies only the id, name, path and URL into a new task, so no progress or
        	// status is carried over.
        	DownloadTask retryTask = new DownloadTask();
            retryTask.setId(activity.selectedId);
            retryTask.setFileName(DownloadTaskMap.tasks.get(activity.selectedId).getFileName());
            retryTask.setFilePath(DownloadTaskMap.tasks.get(activity.selectedId).getFilePath());
            retryTask.setUrl(DownloadTaskMap.tasks.get(activity.selectedId).getUrl());
            // Needs a bound service, because the connection sets boundService to null on
            // disconnect.
            activity.boundService.enqueue(retryTask);
            break;
        }

        case 3: {
            for (Object key : DownloadTaskMap.tasks.keySet()) {
                // Every task not at status 1 is re-enqueued as a fresh copy, whatever its other
                // status.
                if(DownloadTaskMap.tasks.get(key).getStatus() != 1) {
                    DownloadTask retryTask = new DownloadTask();
                    retryTask.setId(DownloadTaskMap.tasks.get(key).getId());
                    retryTask.setFileName(DownloadTaskMap.tasks.get(key).getFileName());
                    retryTask.setFilePath(DownloadTaskMap.tasks.get(key).getFilePath());
                    retryTask.setUrl(DownloadTaskMap.tasks.get(key).getUrl());
                    activity.boundService.enqueue(retryTask);
                }
            }
            break;
        }
        case 4: {
        	activity.showDialog(2);
            break;
        }
        case 5: {
        	Intent intent=new Intent(activity, SearchActivity.class);
			// String.replace removes every ".mp3", so "a.mp3.mp3" becomes "a". The activity then
			// finishes.
			intent.putExtra("songname", DownloadTaskMap.tasks.get(activity.selectedId).getFileName().replace(".mp3", ""));
			activity.startActivity(intent);
			activity.finish();
			break;
        }
    }
    	// These calls still run after option 5 has called finish.
    	dialog.cancel();
        activity.refreshList();
    }
}
