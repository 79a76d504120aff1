/*
 * Builds chart rows from parallel title and singer arrays, numbering each row from one and
 * shortening long titles before display.
 */
package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talravex.downloader.FileUtils;

public final class ChartAdapter extends BaseAdapter {
	private Context context;

	private String[] singers;

	private String[] titles;

	public ChartAdapter(Context context, String[] titles, String[] singers) {
		this.context = context;
		this.titles = titles;
		this.singers = singers;
	}

	public final int getCount() {
		// Row count comes from titles alone, so singers must hold at least as many entries or
		// getView fails on the last rows.
		return titles.length;
	}

	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		// The rank text is position plus one, so the first row (position 0) reads 1.
		View itemView = LayoutInflater.from(this.context).inflate(
				R.layout.rankmusic_adapter, null);
		
		((TextView) itemView.findViewById(R.id.txtChartNum))
				.setText(String.valueOf(position+1));
		TextView titleText = (TextView) itemView.findViewById(R.id.music);
		// Titles over 24 characters are trimmed and passed to FileUtils.truncateToBytes; if that
		// throws, the title view keeps whatever text the layout gave it.
		if (titles[position].toString().length() > 24) {
			try {
				titleText.setText(FileUtils.truncateToBytes(
						titles[position]
								.toString().trim()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			titleText
					.setText(titles[position]
							.toString());
		}
		((TextView) itemView.findViewById(R.id.singer))
				.setText(singers[position].toString());

		return itemView;
	}

	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
