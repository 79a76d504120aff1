// Stands in for the old platform's rule on service intents: up to targetSdk 20 (the app targets
// 10) Android accepts an implicit, action-only service intent. Robolectric's ShadowContextImpl
// rejects it whatever the targetSdk; this shadow of android.app.ContextImpl keeps everything of
// Robolectric's except that check, so such intents are recorded like any other started service.
package com.talravex.stubs;

import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowContextImplStub extends ShadowContextImpl {
	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
		// implicit service intents are valid for this app's targetSdk
	}
}
