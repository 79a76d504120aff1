// Stands in for a phone's managed dialogs: Robolectric's ShadowActivity.showDialog calls
// onPrepareDialog before it caches a new dialog and shows the cached one on every later call, so a
// removeDialog in onPrepareDialog is lost. This shadow of android.app.Activity keeps everything of
// Robolectric's except that it runs Android's own showDialog, dismissDialog and removeDialog.
package com.talravex.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowActivityStub extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected void showDialog(int id) {
		reflector(ManagedDialogs.class, activity).showDialog(id);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
