/*
 * Handles the confirm button of a delete dialog for the task whose id is DingActivity.selectedId,
 * acting on that task's status in DownloadTaskMap.tasks. Statuses 0, 2 and 3 remove the task
 * through the activity, and for 2 and 3 the file is also deleted when the check box is ticked. For
 * status 1 the outcome depends on whether the id is in DownloadQueue.items. Afterwards the dialog
 * is closed and the list is refreshed.
 */
package com.talravex;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.DownloadTaskMap;
import com.talravex.downloader.FileUtils;

final class DeleteClickListener implements View.OnClickListener {
    private final CheckBox checkBox;
    final DingActivity activity;
    private final Dialog dialog;
    DeleteClickListener(DingActivity dingActivity, CheckBox box, Dialog dialog) {
        super();
        activity = dingActivity;
        checkBox = box;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        // The path is read before any removal so that it is still at hand after removeTask runs.
        String filePath = DownloadTaskMap.tasks.get(Integer.valueOf(activity.selectedId)).getFilePath();
        switch(DownloadTaskMap.tasks.get(Integer.valueOf(activity.selectedId)).getStatus()) {
            case 0: {
                activity.removeTask(activity.selectedId);
                break;
            }
            case 1: {
                boolean inQueue = false;
                // Scans the queue item by item for the selected id.
                for(int index = 0; index < DownloadQueue.items.size(); ++index) {
                    if(activity.selectedId == DownloadQueue.items.get(index)) {
                        inQueue = true;
                        break;
                    }
                }
                if (inQueue) {
                    // A queued task is not removed here. It is only given status 4, cancel() runs
                    // only when the box is ticked, and no file is deleted on this path.
                    DownloadTaskMap.tasks.get(Integer.valueOf(activity.selectedId)).setStatus( 4 );
                    if(checkBox.isChecked()) {
                        DownloadTaskMap.tasks.get(Integer.valueOf(activity.selectedId)).cancel();
                    }
                    break;
                }

                // Once it is out of the queue, a status 1 task is handled the same way as statuses
                // 2 and 3.
                activity.removeTask(activity.selectedId);
                if (checkBox.isChecked()) {
                    FileUtils.deleteFile(filePath);
                }
                break;
            }
            case 2: {
                activity.removeTask(activity.selectedId);
                if(checkBox.isChecked()) {
                    FileUtils.deleteFile(filePath);
                }

                break;
            }
            case 3: {
                activity.removeTask(activity.selectedId);
                if(checkBox.isChecked()) {
                    FileUtils.deleteFile(filePath);
                }
            }
        }

        // A status outside 0 to 3 changes nothing, but the dialog is still closed and the list
        // refreshed.
        dialog.cancel();
        activity.refreshList();
    }
}
