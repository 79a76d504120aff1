/*
 * Turns horizontal flings into track changes on PlayActivity. A move of more than 100 pixels with
 * a horizontal speed above 200 pixels per second plays the next track leftward or the previous
 * track rightward.
 */
package com.talravex;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
	PlayActivity activity;
	public SwipeListener(PlayActivity playActivity) {
		activity = playActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {//right to left
			activity.playNext();
		}else if(e2.getX()-e1.getX()>100 && Math.abs(velocityX)>200){//left to right
			activity.playPrevious();
		}
		// Returns the base result, false, so the fling is not reported as consumed.
		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
}
