/*
 * Builds one row per id in the given list. Each id is looked up in DownloadTaskMap.tasks, and the
 * row shows that task's status icon, speed, file name, megabyte progress, percent and progress
 * bar. Every call inflates a new row.
 */
package com.talravex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talravex.downloader.DownloadTask;
import com.talravex.downloader.DownloadTaskMap;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class DownloadAdapter extends BaseAdapter {
    private Context context;
    /**
     * Task ids in display order. A null list counts as empty in getCount.
     */
    private ArrayList queueIds;
    public DownloadAdapter(Context context, ArrayList queue) {
        super();
        this.context = context;
        queueIds = queue;
    }

    public final int getCount() {
        return this.queueIds != null?this.queueIds.size():0;
    }

    /**
     * Returns the position, not the task or its id.
     */
    public final Object getItem(int position) {
        return Integer.valueOf( position);
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from( context).inflate( R.layout.download_manage_item, null);
        // If no task matches the id, the row keeps its layout defaults.
        DownloadTask task = DownloadTaskMap.tasks.get(queueIds.get(position));
        if(task != null) {
            ImageView imageView = (ImageView)v.findViewById( R.id.img_download);
            TextView txtPercent = (TextView)v.findViewById(R.id.txt_percet);
            TextView txtProgress = (TextView)v.findViewById(R.id.txt_progress);
            TextView txtSpeed = (TextView)v.findViewById( R.id.txt_speed);
            // Only status 1 shows the task's own speed text. Statuses 0 and 2 show 0k/s, and
            // status 3 and other values leave the speed text unset.
            if(task.getStatus() == 1) {
                txtSpeed.setText(task.getSpeed());
                imageView.setImageResource(android.R.drawable.presence_online);
            }
            else if(task.getStatus() == 0) {
               imageView.setImageResource(android.R.drawable.presence_away);
               txtSpeed.setText("0k/s");
            }else if(task.getStatus() == 2) {
                imageView.setImageResource(R.drawable.d_pause);
                txtSpeed.setText("0k/s");
            }

            TextView txtQueueId = (TextView)v.findViewById( R.id.txt_queueid);
            txtQueueId.setText(queueIds.get(position).toString());
            TextView txtFileName = (TextView)v.findViewById(R.id.txt_filename);
            txtFileName.setText(task.getFileName().toString());
            txtFileName.setTextColor(Color.WHITE);
            // A total size of 0 overrides the speed set above with 0k/s and leaves the size text
            // empty, even for status 1.
            if(task.getTotalSize() == 0) {
                txtPercent.setText("0%");
                txtProgress.setText("");
                txtSpeed.setText("0k/s");
            }
            else {
                txtPercent.setText(task.getPercent() + "%");
               // Bytes become megabytes rounded half-up to two decimals, with trailing zeros
               // dropped by floatValue: 1572864 bytes gives 1.5M and 1048576 gives 1.0M.
               String downloaded = String.valueOf((new BigDecimal((float) task.getDownloadedSize() / 1024.0f / 1024.0f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "M";
                String total = String.valueOf((new BigDecimal((float) task.getTotalSize() / 1024.0f / 1024.0f)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()) + "M";
                txtProgress.setText(downloaded + "/" + total);
            }

            ProgressBar progressBar = (ProgressBar)v.findViewById( R.id.progress_download);
            // The bar takes the percent directly, and the status 3 check below leaves it
            // unchanged.
            progressBar.setProgress(task.getPercent());
            // This comes last so that status 3 replaces the icon and percent text set above.
            if(task.getStatus() == 3) {
                imageView.setImageResource(android.R.drawable.presence_busy);
                txtPercent.setText("Connection Error");
                txtPercent.setTextColor(Color.RED);
            }
        }

        return v;
    }
}
