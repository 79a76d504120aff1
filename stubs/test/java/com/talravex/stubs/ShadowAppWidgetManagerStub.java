// Stands in for the home screen's part of widget updates: a provider's
// updateAppWidget(ComponentName, RemoteViews) reaches every widget of that provider placed on the
// home screen. Robolectric's ShadowAppWidgetManager drops that call; this shadow applies it to the
// provider's widgets and keeps everything else of Robolectric's.
package com.talravex.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Reuses the per-id update for every widget id Robolectric lists for the provider.
 */
@Implements(AppWidgetManager.class)
public class ShadowAppWidgetManagerStub extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
