package com.welronix.powermax;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.TextView;

/**
 * Widget provider. Every path builds new RemoteViews, fills them from the
 * "com.welronix.powermax.PowerMaxAct" preferences and pushes them to AppWidgetManager.
 */
public class WidgetApp extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// One RemoteViews is filled once and pushed to every id, so all placed widgets show the
		// same state.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		populateViews(context, views);
		for (int i = 0; i < appWidgetIds.length; i++)
			bindWidget(context, views, appWidgetManager, appWidgetIds[i]);
	}
	
	/**
	 * Targets SelectorActivity when toSelector is true, otherwise InstatiateActivity. The action
	 * string always matches the chosen class, and chsrc travels as an extra.
	 */
	public static Intent createActivityIntent(Context context, boolean toSelector, int chsrc)
	{
		Intent newIntent = new Intent(context, (toSelector) ? SelectorActivity.class : InstatiateActivity.class);
		newIntent.setAction((toSelector) ? "com.welronix.powermax.SelectorActivity" : "com.welronix.powermax.InstatiateActivity");
		newIntent.putExtra("chsrc", chsrc);
		return newIntent;
	}
	
	/**
	 * Returns null if PendingIntent creation throws, and the caller binds that null as the click
	 * intent.
	 */
	private static PendingIntent createPendingIntent(Context context, boolean toSelector)
	{
		PendingIntent newPendingIntent = null;
		try {
			// Both targets use request code 0 and flags 0. Their intents differ in component and
			// action, so the system keeps them as separate PendingIntents. chsrc is always 1 here.
			newPendingIntent = PendingIntent.getActivity(context, 0, createActivityIntent(context, toSelector, 1), 0);
		} catch (Exception e) {
		}
		return newPendingIntent;
	}
	
	public static void bindWidget(Context context, RemoteViews views, AppWidgetManager widgetManager, int appWidgetId)
	{
		// Icon tap opens InstatiateActivity, and text tap opens SelectorActivity.
		views.setOnClickPendingIntent(R.id.WidgetIcon, createPendingIntent(context, false));
		views.setOnClickPendingIntent(R.id.WidgetText, createPendingIntent(context, true));
		widgetManager.updateAppWidget(appWidgetId, views);
	}
	
	@Override
	public void onEnabled(Context context)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		populateViews(context, views);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// ANIMATE swaps every instance of this provider to the widget_anim layout, with no click
		// intents bound.
		if (action.equals("com.welronix.powermax.WidgetApp.ANIMATE"))
		{
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_anim);
			populateViews(context, views);
			ComponentName appWidget = new ComponentName(context, WidgetApp.class);
			AppWidgetManager.getInstance(context).updateAppWidget(appWidget, views);
		} else if (action.equals("com.welronix.powermax.WidgetApp.UPDATE"))
		{
			// Sent by requestUpdate. The whole view set is replaced, so click intents must be
			// bound again. A NullPointerException leaves the widgets as they were.
			try {
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
				populateViews(context, views);
				bindClickIntents(context, views);
			} catch (NullPointerException npe) {
			}
		} else
			super.onReceive(context, intent);
	}
	
	private void populateViews(Context context, RemoteViews views)
	{
		SharedPreferences prefs = context.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
		applyPreferences(context, views, prefs);
	}
	
	/**
	 * Populates the views with values of current preferences
	 * 
	 * @param context Context that hosts the Widget
	 * @param views Views of the widget
	 * @param prefs PowerMax preferences
	 */
	public static void applyPreferences(Context context, RemoteViews views, SharedPreferences prefs)
	{
		// Value that tells the widget whether the phone mode is currently active
		boolean isPhoneMode = StatusNotifier.readPhoneMode(prefs);
		
		// Set the bitmap to the appropriate image
		views.setImageViewResource(R.id.WidgetIcon, (isPhoneMode) ? R.drawable.welronix_widget_on_green_trim : R.drawable.welronix_widget_off_trim);
		
		// Find out which text should be displayed at the moment
		String widgetText;
		// Phone mode always shows the "active" string. Otherwise the selected profile's label is
		// shown, and any failure falls back to the app name.
		if (isPhoneMode)
			widgetText = context.getString(R.string.active);
		else { 
			try {
				widgetText = PowerProfile.fromName(PowerMaxAct.getPowerMaxPrefs(context), prefs.getString("selector", "")).getLabel(context);
			} catch (Exception e) {
				widgetText = context.getString(R.string.app_name);
			}
		}
		
		// Compute the horizontal scale that fits the text
		float textScale = StatusNotifier.computeTextScale(new TextView(context), widgetText, 42.0f);
		
		// Apply the computed text size to the text
		views.setTextViewText(R.id.WidgetText, widgetText);
		// The scale comes from computeTextScale with a limit of 42.0f and is applied through the
		// RemoteViews setFloat call on setTextScaleX.
		views.setFloat(R.id.WidgetText, "setTextScaleX", textScale);
	}
	
	/**
	 * Same bindings as bindWidget, but this updates every instance through the ComponentName
	 * instead of one id.
	 */
	public static void bindClickIntents(Context context, RemoteViews views)
	{
		ComponentName appWidget = new ComponentName(context, WidgetApp.class);
		views.setOnClickPendingIntent(R.id.WidgetIcon, createPendingIntent(context, false));
		views.setOnClickPendingIntent(R.id.WidgetText, createPendingIntent(context, true));
		AppWidgetManager.getInstance(context).updateAppWidget(appWidget, views);
	}
	
	/**
	 * Will schedule a Widget update
	 * 
	 * @param context Context to send Broadcast
	 */
	public static void requestUpdate(Context context)
	{
		// The explicit component means only this provider gets the broadcast.
		Intent updtIntent = new Intent(context, WidgetApp.class);
		updtIntent.setAction("com.welronix.powermax.WidgetApp.UPDATE");
		context.sendBroadcast(updtIntent);
	}
}
