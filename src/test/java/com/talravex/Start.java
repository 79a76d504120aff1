// The start: runs the app's launcher screen on the host (Robolectric plus the stand-ins set up by
// Host) and prints what the screen shows. Run it with `mvn test -Dtest=Start`.
package com.talravex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import com.talravex.stubs.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Host.setUp runs before MainActivity is built, so the host's storage, media library, proxy and
 * service binding exist during the activity's lifecycle calls. setup() takes the activity through
 * create, start, resume and visible, and idling the main looper then runs the work it posted. The
 * window's view tree is printed first, then the newest dialog's tree if that dialog is showing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "");
		// Only the newest dialog is checked; an older one still showing is not printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("=== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
	}

	/** Prints the visible text of a view tree; lists and grids print their adapter rows. */
	static void print(View view, String indent) {
		// INVISIBLE and GONE views end the walk for their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
			}
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			// Each item is built afresh by getView with no recycled view, so every adapter item
			// prints, not only those on screen.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println(indent + "- row " + i);
				print(adapter.getView(i, null, (ViewGroup) view), indent + "    ");
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}
}
