package com.welronix.control;

import android.appwidget.AppWidgetHostView;

import java.io.Serializable;

/**
 * Up to 16 hosted widgets: their widget ids and view tags are saved, the views are not and are
 * created again by WidgetHolder.restoreStore.
 */
public final class WidgetStore implements Serializable {

	public int count;

	public transient AppWidgetHostView[] views = new AppWidgetHostView[16];

	public int[] widgetIds = new int[16];

	public int[] viewIds = new int[16];
}
