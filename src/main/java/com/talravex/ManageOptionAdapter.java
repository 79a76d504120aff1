/*
 * Adapts four parallel arrays to grid rows. Each row shows an icon resource, a title string
 * resource and, as text, the action number. Every row is inflated fresh, and the arrays are used
 * as passed in.
 */
package com.talravex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The options of DingActivity's dialog 1: icon, title and the action number that
 * ManageOptionClickListener reads from R.id.tv_manageid.
 */
public final class ManageOptionAdapter extends BaseAdapter {
	private Context context;
	private int[] imageIds;
	private int[] titleIds;
	private int[] actionIds;

	public ManageOptionAdapter(Context context, int[] imageIds, int[] titleIds, int[] actionIds) {
		this.context = context;
		this.imageIds = imageIds;
		this.titleIds = titleIds;
		this.actionIds = actionIds;
	}

	public final int getCount() {
		// The count comes from actionIds alone. imageIds and titleIds must be at least this long,
		// or getView throws for the later positions.
		return actionIds.length;
	}

	public final Object getItem(int position) {
		// The item is just its own position. Listeners must read the action number from the row
		// view, not from getItem.
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated every call. A row taken from getView
		// therefore always reflects the arrays.
		View itemView = LayoutInflater.from(context).inflate(R.layout.manage_option, null);
		((ImageView) itemView.findViewById(R.id.img_manage)).setImageResource(imageIds[position]);
		((TextView) itemView.findViewById(R.id.tv_managetitle)).setText(titleIds[position]);
		((TextView) itemView.findViewById(R.id.tv_manageid)).setText(String.valueOf(actionIds[position]));
		return itemView;
	}
}
