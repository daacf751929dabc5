package com.welronix.powermax;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.flurry.android.FlurryAgent;

/**
 * This class is called whenever the user installs a new data widget.
 * If the app is not licensed, it will show the splash screen; otherwise
 * it'll just return.
 */
public class DataWidgetAppInfo extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Configuration activity for a newly placed widget. It completes and finishes inside
		// onCreate.
		super.onCreate(savedInstanceState);

		// Flurry
		FlurryAgent.setCaptureUncaughtExceptions(false);
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));

		// Set result
		setResult(RESULT_CANCELED);
		boolean newWidget = false;
		int appWidgetId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// With no extras or an invalid id, newWidget stays false and id 0 is returned.
			// RESULT_OK is still set below in that case.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				// Update the new widget
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(this);
				RemoteViews views = new RemoteViews(getPackageName(),
						R.layout.datawidget);
				// Pushes the plain layout to this id first. The calls below then set the icons and
				// push to all instances.
				DataWidgetApp.updateWidget(this, views, appWidgetManager,
						appWidgetId);
				// Refresh the icons and the on-click behaviour
				try {
					// A NullPointerException is taken to mean the widget is not yet available, and
					// the first push stands.
					DataWidgetApp.refreshIcons(this, views);
					DataWidgetApp.bindAndUpdate(this, views);
				} catch (final NullPointerException e) {
					// Widget not available yet
				}
				// The widget was installed, add a hit
				FlurryAgent.logEvent("UserInstallDataWidget");
				newWidget = true;
			} else {
				appWidgetId = 0;
			}
		}
		// Create a result object
		final Intent resultValue = new Intent();
		// Pass the successful appWidgetId back to the Home app
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, resultValue);
		
		// The splash screen is shown only for a newly placed widget when the app is unlicensed.
		if(newWidget) {
			// Obtain preferences
			final SharedPreferences prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct",
					Context.MODE_PRIVATE);
			
			// Check whether the app is licensed
			boolean alreadyPurchased;
			alreadyPurchased = EulaHelper.isAccepted(prefs);
			
			// If the widget was installed, add a notice
			if (!alreadyPurchased) {
				final Intent newScreenIntent = new Intent();
				newScreenIntent.setClass(this, SplashScreen.class);
				newScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newScreenIntent);
			}
		}
		// Flurry
	    FlurryAgent.onEndSession(this);
	    
		// The session ends here because this activity never reaches onStop in the usual way before
		// finishing.
		finish();
	}

}
