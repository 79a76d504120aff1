package com.talravex;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true consumes every touch, so the view never passes it on.
 */
final class TouchBlockListener implements View.OnTouchListener {

	private final OnlinePlayActivity activity;

	/**
	 * Initialize the object
	 * 
	 * @param activity The activity instance
	 */
	TouchBlockListener(OnlinePlayActivity activity) {
		this.activity = activity;
	}

	/**
	 * The overrided onTouch method
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
