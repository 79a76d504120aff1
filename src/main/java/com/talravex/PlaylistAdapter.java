/*
 * Supplies playlist names to a list view, one inflated row per name. Long names are shortened with
 * FileUtils.truncateToBytes.
 */
package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talravex.downloader.FileUtils;

public final class PlaylistAdapter extends BaseAdapter {

    private Context context;
    private String names[];

    public PlaylistAdapter(Context c, String[] names) {
        this.context = c;
        this.names = names;
    }

    public final int getCount() {
        // The row count is the length of names, so names must not be null.
        return this.names.length;
    }

    public final Object getItem(int position) {
        // Returns the position itself, not the name. Callers reading items get an Integer.
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is not reused.
        View v = LayoutInflater.from(this.context).inflate(R.layout.playlists_adapter, null);
        TextView name = (TextView) v.findViewById(R.id.playlist_name);
        // Names over 24 characters are abbreviated. If truncateToBytes throws, the row keeps the
        // layout's default text.
        if (this.names[position].length() > 24) {
            try {
                name.setText(FileUtils.truncateToBytes(this.names[position]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            name.setText(this.names[position]);
        }
        return v;
    }
}
