package com.talravex;

import android.widget.SlidingDrawer;

/**
 * Switches the drawer handle image to its expanded form when the lyrics drawer opens.
 */
final class LyricsDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	final PlayActivity activity;
    LyricsDrawerOpenListener(PlayActivity activity) {
		this.activity = activity;
	}
	public final void onDrawerOpened() {
        activity.drawerHandle.setImageResource(R.drawable.lyrics_handle_expand);		
	}
}
