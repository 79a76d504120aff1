package com.talravex;

import android.widget.SlidingDrawer;

/**
 * Restores the shrink icon on the lyric handle whenever the drawer closes.
 */
final class DrawerClosedListener implements SlidingDrawer.OnDrawerCloseListener {

	private final PlayActivity activity;

	/**
	 * Constuct the object
	 * 
	 * @param activity The activity instance
	 */
	DrawerClosedListener(PlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * Override the drawer close callback
	 */
	@Override
	public void onDrawerClosed() {
		activity.drawerHandle
				.setImageResource(R.drawable.lyrics_handle_shrink);
	}
	
}
