package com.talravex;

import android.appwidget.AppWidgetProvider;

/**
 * The home screen widget. PlayService fills its views (R.layout.widget) whenever a song starts,
 * so the provider has nothing to do itself.
 */
public class WidgetProvider extends AppWidgetProvider {
}
