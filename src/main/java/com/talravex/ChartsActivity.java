/*
 * Shows one row per entry of DownloadQueue.chartNames. ChartItemClickListener then handles taps on
 * those rows.
 */
package com.talravex;

import android.app.ListActivity;
import android.os.Bundle;

import com.talravex.downloader.DownloadQueue;

/**
 * Lists the charts; a tap opens the chart in RankActivity.
 */
public class ChartsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static chartNames array is shared as it is, so the row order follows that array.
		setListAdapter(new RankAdapter(this, DownloadQueue.chartNames));
		getListView().setOnItemClickListener(new ChartItemClickListener(this));
	}
}
