// Stands in for the old platform's rule on service intents: up to targetSdk 20 (the app targets
// 10) Android accepts an implicit, action-only service intent. Robolectric's ShadowContextImpl
// rejects it whatever the targetSdk; this shadow of android.app.ContextImpl keeps everything of
// Robolectric's except that check, so such intents are recorded like any other started service.
// It also stands in for the phone's rule on protected broadcasts, which Robolectric lacks: since
// Android 4.4 an app sending one of the system's storage broadcasts gets a SecurityException.
package com.talravex.stubs;

import android.content.Intent;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Turns service-intent validation into a no-op and makes sendBroadcast refuse five storage
 * actions.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowContextImplStub extends ShadowContextImpl {
	/**
	 * Only these five are refused, unlike Android's much longer list of protected broadcasts.
	 */
	private static final List<String> PROTECTED = Arrays.asList(Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_UNMOUNTED,
			Intent.ACTION_MEDIA_REMOVED, Intent.ACTION_MEDIA_SCANNER_STARTED, Intent.ACTION_MEDIA_SCANNER_FINISHED);

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// implicit service intents are valid for this app's targetSdk
	}

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		if (PROTECTED.contains(intent.getAction())) {
			throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction());
		}
		super.sendBroadcast(intent);
	}
}
