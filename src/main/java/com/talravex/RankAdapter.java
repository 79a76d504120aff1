/*
 * Shows each chart name from a fixed array as one row, in array order. Both getItem and getItemId
 * return the row position.
 */
package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class RankAdapter extends BaseAdapter {
    private String[] chartNames;
    private Context context;

    public RankAdapter(Context context, String[] chartNames) {
        super();
        this.context = context;
        this.chartNames = chartNames;
    }

    public final int getCount() {
        // The array must not be null, and its length is the row count.
        return this.chartNames.length;
    }

    public final Object getItem(int position) {
        return Integer.valueOf( position);
    }

    public final long getItemId(int position) {
        return (long)position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View v = LayoutInflater.from( context).inflate( R.layout.ranks_adapter, null);
        ((TextView)v.findViewById( R.id.txtChartName)).setText( this.chartNames[position]);
        return v;
    }
}
