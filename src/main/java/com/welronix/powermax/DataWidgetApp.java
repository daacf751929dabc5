package com.welronix.powermax;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RemoteViews;

import com.welronix.control.ActivityLauncher;

/**
 * 
 * This class is responsible for handling events that occur with the data
 * widget, as well as its update due to system events
 * 
 */
public class DataWidgetApp extends AppWidgetProvider {

  /**
   * One RemoteViews, with its icons set once, is shared by every widget id in this update.
   */
  @Override
  public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
      final int[] appWidgetIds) {
    // Obtain handle to the RemoteViews object
    final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.datawidget);
    // Handle widget icon changes due to system events first
    updateIcons(context, views);
    // Update any and all widgets
    for (final int appWidgetId : appWidgetIds) {
      updateWidget(context, views, appWidgetManager, appWidgetId);
    }
  }

  /**
   * Returns null if building the intent throws. With request code 0, flags 0 and the same target
   * and action, each call yields an equal PendingIntent, so all widgets share one click target.
   */
  private static PendingIntent createClickIntent(final Context context) {
    PendingIntent clickIntent = null;
    try {
      final Intent intent = new Intent(context, DataWidgetActivity.class);
      intent.setAction("com.welronix.powermax.DataWidgetActivity");
      clickIntent = PendingIntent.getActivity(context, 0, intent, 0);
    } catch (final Exception e) {
      clickIntent = null;
    }
    return clickIntent;
  }

  public static void updateWidget(final Context context, RemoteViews views,
      final AppWidgetManager appWidgetManager, final int widgetId) {
    // Create an Intent to launch small-version activity
    final PendingIntent pendingIntent = createClickIntent(context);
    // Set on-click intent and update in the widget manager
    views.setOnClickPendingIntent(R.id.DataWidgetLayout, pendingIntent);
    appWidgetManager.updateAppWidget(widgetId, views);
  }

  @Override
  public void onEnabled(final Context context) {
    // Handle widget icon changes due to system events first
    updateIcons(context, new RemoteViews(context.getPackageName(), R.layout.datawidget));
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Which are the incoming intents?
    final String action = intent.getAction();
    // ANIMATE swaps every instance of this provider to the animation layout. It sets no click
    // intent on that layout.
    if (action.equals("com.welronix.powermax.DataWidgetApp.ANIMATE")) {
      final RemoteViews views =
          new RemoteViews(context.getPackageName(), R.layout.datawidget_anim);
      final ComponentName thisAppWidget = new ComponentName(context, DataWidgetApp.class);
      final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // Animate
      appWidgetManager.updateAppWidget(thisAppWidget, views);
    } else if (action.equals("com.welronix.powermax.DataWidgetApp.UPDATE")
        || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      // UPDATE and connectivity changes both rebuild the normal layout with fresh icons and a
      // click intent. A NullPointerException here is swallowed and the widget keeps its last
      // state.
      try {
        // Obtain handle to the RemoteViews object
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.datawidget);
        // Is it due to connectivity change? Update icons
        updateIcons(context, views);
        // Bind and update
        bindAndUpdate(context, views);
      } catch (final NullPointerException e) {
        // Just in case
      }
    } else {
      // All other actions, including the standard widget broadcasts, go to AppWidgetProvider,
      // which dispatches them to onUpdate and onEnabled.
      super.onReceive(context, intent);
    }
  }

  /**
   * Exactly one of the two icons is visible at a time. This is the same logic as refreshIcons.
   */
  private void updateIcons(final Context context, final RemoteViews views) {
    // Data profile once again
    final boolean dataOn = ActivityLauncher.isDataEnabled(context);
    // Update the icon of the widget
    views.setViewVisibility(R.id.DataWidgetIconOn, dataOn ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.DataWidgetIconOff, !dataOn ? View.VISIBLE : View.GONE);
  }

  public static void refreshIcons(final Context context, final RemoteViews views) {
    // Data profile once again
    final boolean dataOn = ActivityLauncher.isDataEnabled(context);
    // Update the icon in-context
    views.setViewVisibility(R.id.DataWidgetIconOn, dataOn ? View.VISIBLE : View.GONE);
    views.setViewVisibility(R.id.DataWidgetIconOff, !dataOn ? View.VISIBLE : View.GONE);
  }

  /**
   * Updates every instance of this provider at once. updateWidget, by contrast, targets a single
   * id.
   */
  public static void bindAndUpdate(final Context context, final RemoteViews views) {
    // Find the widget and update the contents
    final ComponentName thisWidget = new ComponentName(context, DataWidgetApp.class);
    // Reset the on-click behaviour
    final PendingIntent pendingIntent = createClickIntent(context);
    views.setOnClickPendingIntent(R.id.DataWidgetLayout, pendingIntent);
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    manager.updateAppWidget(thisWidget, views);
  }

  /**
   * The explicit intent reaches only this receiver. With animate true it sends ANIMATE, otherwise
   * UPDATE.
   */
  public static void requestUpdate(final Context context, final boolean animate) {
    // Send the request
    final Intent intent = new Intent(context, DataWidgetApp.class);
    intent.setAction(animate ? "com.welronix.powermax.DataWidgetApp.ANIMATE"
        : "com.welronix.powermax.DataWidgetApp.UPDATE");
    context.sendBroadcast(intent);
  }

}
