/*
 * Handles a tap in the download list. It stores the row's id, read back from the txt_queueid text
 * that DownloadAdapter writes, as DingActivity.selectedId, then opens dialog 1.
 */
package com.talravex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class QueueItemClickListener implements AdapterView.OnItemClickListener {
    final DingActivity activity;
    QueueItemClickListener(DingActivity dingActivity) {
        super();
        activity = dingActivity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.selectedId = Integer.valueOf(((TextView)view.findViewById(R.id.txt_queueid)).getText().toString());
        activity.showDialog(1);
    }
}
