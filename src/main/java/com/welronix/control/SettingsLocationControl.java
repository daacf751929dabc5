/*
 * Toggles GPS below GINGERBREAD by broadcasting an intent addressed by class name to the Settings
 * app's SettingsAppWidgetProvider. A failed broadcast stops all later attempts.
 */
package com.welronix.control;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;

public class SettingsLocationControl extends LocationControl {
	
	private final Intent settingsIntent = new Intent();
	private boolean canBroadcast;
	
	public SettingsLocationControl(final Context context, final boolean state, final LocationManager manager) {
		super(context, state, manager);

		assert (ActivityLauncher.getSdkVersion() < Build.VERSION_CODES.GINGERBREAD);
		// The intent is built once here and reused for every apply call.
		this.settingsIntent.setClassName("com.android.settings",	"com.android.settings.widget.SettingsAppWidgetProvider")
			 .addCategory(Intent.CATEGORY_ALTERNATIVE)
			 .setData(Uri.parse("custom:3"));
				
		// Broadcasting is allowed only if the control starts enabled; create always passes true.
		this.canBroadcast = this.enabled;		
	}

	@Override
	protected void apply() {
		if (this.canBroadcast) {
			try {
				this.context.sendBroadcast(this.settingsIntent);
			} catch (final Exception e) {
				// After one failure, every later apply call does nothing.
				this.canBroadcast = false;
			}
		}
	}	
}
