/*
 * Opens RankActivity when a row is tapped and passes the tapped row's position as the int extra
 * "chartnum".
 */
package com.talravex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ChartItemClickListener implements AdapterView.OnItemClickListener {
    final ChartsActivity activity;
    ChartItemClickListener(ChartsActivity chartsActivity) {
        activity = chartsActivity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(activity, RankActivity.class);
        // The position is sent unchanged, so the first row sends 0.
        intent.putExtra("chartnum", position);
        activity.startActivity(intent);
    }
}
