/*
 * Starts the activity class found at the tapped row's index in MainActivity.SECTIONS.
 */
package com.talravex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the section of the home list row that was tapped.
 */
final class MainItemClickListener implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	MainItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes SECTIONS directly, so the list's rows must stay in SECTIONS order and
		// count.
		activity.startActivity(new Intent(activity, MainActivity.SECTIONS[position]));
	}
}
