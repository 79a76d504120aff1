// Stands in for the phone's window manager, which refuses an application window (a dialog, say)
// that has no token, as one shown from a receiver's or the application's context: the add fails
// with ADD_BAD_APP_TOKEN and ViewRootImpl throws WindowManager.BadTokenException. Robolectric's
// window session adds any window; this shadow of android.view.WindowManagerGlobal keeps everything
// of Robolectric's except that its session answers such a window as the phone's does.
package com.talravex.stubs;

import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

/**
 * Wraps Robolectric's session so addToDisplay checks window params before deferring to it.
 */
@Implements(value = WindowManagerGlobal.class, isInAndroidSdk = false)
public class ShadowWindowManagerGlobalStub extends ShadowWindowManagerGlobal {
	@Override
	protected WindowSessionDelegate createWindowSessionDelegate() {
		return new WindowSessionDelegate() {
			@Override
			protected Object addToDisplay(Object[] args) {
				for (Object arg : args) {
					if (arg instanceof WindowManager.LayoutParams) {
						WindowManager.LayoutParams attrs = (WindowManager.LayoutParams) arg;
						// Only a null token fails here; Android also refuses a token that is set
						// but no longer valid.
						if (attrs.token == null && attrs.type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
								&& attrs.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW) {
							return WindowManagerGlobal.ADD_BAD_APP_TOKEN;
						}
					}
				}
				return super.addToDisplay(args);
			}
		};
	}
}
