// Stands in for the AdWhirl ad SDK's banner view: the app links against this class and adds it
// to each screen's ad slot. Here it is a plain, empty banner that loads and shows nothing.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {
	/** The key would select the ad account; the stand-in keeps it only to be inspectable. */
	public final String key;

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		this.key = key;
	}
}
