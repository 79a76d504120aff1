/*
 * Updates a download's notification from messages whose obj is the Notification and whose arg2 is
 * the task id. The task id also serves as the notification id. Before drawing, each message moves
 * DownloadQueue.notifiedTaskId through DownloadQueue.items. A message with what 3 then redraws
 * progress from arg1, what 4 marks the notification complete, and what 6 shows a connection error.
 * Each of these posts through the service's notification manager.
 */
package com.talravex;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.talravex.downloader.DownloadQueue;
import com.talravex.downloader.DownloadTaskMap;

final class NotificationHandler extends Handler {
    final DService service;
    NotificationHandler(DService downloadService) {
        super();
        service = downloadService;
    }

    public final void handleMessage(Message msg) {
        Notification notification = (Notification)msg.obj;
        // Every message, whatever its kind, marks activity and moves DownloadQueue.notifiedTaskId on.
        DownloadQueue.lastNotifyTime = System.currentTimeMillis();
        // Using the task id as the notification id means later updates for a task replace its
        // earlier notification.
        int notificationId = msg.arg2;
        try {
            // notifiedTaskId moves to the queue entry after it, wrapping at the end. With one entry
            // it becomes that entry. If notifiedTaskId is not in the queue it stays as it is.
            if(DownloadQueue.items.size() != 1) {
                // For example, with a queue of [5, 7, 9], a notifiedTaskId of 5 becomes 7, and 9
                // wraps to 5. An empty queue skips the loop and leaves the value unchanged.
                for(int index = 0; index < DownloadQueue.items.size(); ++index) {
                    if(DownloadQueue.notifiedTaskId == DownloadQueue.items.get(index)) {
                        int next = index + 1;
                        // wrap around to the start of the queue
                        if(next >= DownloadQueue.items.size()) {
                            DownloadQueue.notifiedTaskId = DownloadQueue.items.get(0);
                            break;
                        }

                        DownloadQueue.notifiedTaskId = DownloadQueue.items.get(next);
                        break;
                    }
                }
            }
            else {
                DownloadQueue.notifiedTaskId = DownloadQueue.items.get(0);
            }
        }catch(Exception e) {
            // If reading the queue throws, the message's task id becomes the notified task.
            DownloadQueue.notifiedTaskId = msg.arg2;
        }

        switch(msg.what) {
            case 3: {
                int percent = msg.arg1;
                // The task for arg2 must still be in DownloadTaskMap.tasks, or getFileName is
                // called on null.
                notification.contentView.setTextViewText(R.id.txt_filename, DownloadTaskMap.tasks.get(msg.arg2).getFileName());
                // The bar max is 100, so arg1 is drawn as a 0 to 100 value.
                notification.contentView.setProgressBar(R.id.progress_download, 100, percent, false);
                notification.contentView.setTextViewText(R.id.txt_percet, String.valueOf(percent) + "%");
                // FLAG_UPDATE_CURRENT: the single request code 0 is reused with updated extras.
                notification.contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, new Intent(service, DingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                service.notificationManager.notify(notificationId, notification);
                break;
            }
            case 4: {
                // Tapping the finished notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setProgressBar(R.id.progress_download, 100, 100, false);
                notification.contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, new Intent(service, DingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentView.setTextViewText(R.id.txt_percet, "Complete");
                service.notificationManager.notify(notificationId, notification);
                break;
            }
            case 6: {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // The error case swaps the status-bar and row icons and colours the file name red,
                // leaving the progress bar as it was.
                notification.icon = android.R.drawable.stat_notify_error;
                notification.contentView.setImageViewResource(R.id.img_download, android.R.drawable.presence_busy);
                notification.contentView.setTextViewText(R.id.txt_percet, "Connection Error");
                notification.contentView.setTextColor(R.id.txt_filename, Color.RED);
                notification.contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, new Intent(service, DingActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                service.notificationManager.notify(notificationId, notification);
            }
        }

        // The base Handler.handleMessage does nothing, so this call adds no behaviour.
        super.handleMessage(msg);
    }
}
