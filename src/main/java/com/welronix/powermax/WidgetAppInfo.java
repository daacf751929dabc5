package com.welronix.powermax;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;

/**
 * Configuration activity shown when a widget is placed. It draws the widget, returns its id and
 * finishes without showing any UI.
 */
public class WidgetAppInfo extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		FlurryAgent.setCaptureUncaughtExceptions(false); 
		FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
		boolean newWidgetAdded = false;
		
		// Starts as cancelled, so the host drops the new widget if the activity ends before
		// RESULT_OK is set.
		setResult(RESULT_CANCELED);
		
		Bundle extras = getIntent().getExtras();
		int appWidgetId = 0;
		if (extras != null)
		{
			if ((appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID))
					!= AppWidgetManager.INVALID_APPWIDGET_ID) {

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
				RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget);
				SharedPreferences prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", MODE_PRIVATE);
				
				// The bound views are pushed to this id first. If the later refresh of all
				// instances throws a NullPointerException, that first push stays.
				WidgetApp.bindWidget(this, views, appWidgetManager, appWidgetId);
				try {
					WidgetApp.applyPreferences(this, views, prefs);
					WidgetApp.bindClickIntents(this, views);
				} catch (NullPointerException npe) {
				}					
				newWidgetAdded = true;
				
				FlurryAgent.logEvent("UserInstallWidgetSize1x1");
			}
		}
		// RESULT_OK is set even when no valid id arrived. In that case the returned id is 0.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		
		// Once you have set the widget and returned everything,
		// check that the user has accepted the EULA
		// if not, launch the splash screen
		if (newWidgetAdded && !EulaHelper.isAccepted(getSharedPreferences("com.welronix.powermax.PowerMaxAct", MODE_PRIVATE))) {
			Intent splashScreen = new Intent();
			
			// Set the final destination to Splash screen
			splashScreen.setClass(WidgetAppInfo.this, SplashScreen.class);
			
			// Set the intent option that creates the activity on a new task
			splashScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Display the EULA
			startActivity(splashScreen);
		}

		FlurryAgent.onEndSession(this);
		finish();
	}

}
