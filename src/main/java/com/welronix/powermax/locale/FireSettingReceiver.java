/*
 * Carries out a Locale setting when the fire broadcast arrives. The intent and its nested bundle
 * are sanitized and validated first. The setting is then applied only when the EULA is accepted,
 * isChangingNow is false, airplane mode is off, and the bundle's version code equals the app's.
 * Codes 0 and 1 launch the widget activity when readPhoneMode is true or false, respectively.
 * Codes 2 to 5 save a profile selector through saveSelector, but only while readPhoneMode is
 * false.
 */
package com.welronix.powermax.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.welronix.control.ActivityLauncher;
import com.welronix.powermax.EulaHelper;
import com.welronix.powermax.ProfileType;
import com.welronix.powermax.StatusNotifier;
import com.welronix.powermax.VersionInfo;
import com.welronix.powermax.WidgetApp;
import com.welronix.powermax.bundles.BundleSanitizer;
import com.welronix.powermax.bundles.LocaleBundleValidator;

public class FireSettingReceiver extends BroadcastReceiver
{
    /**
     * @param context {@inheritDoc}.
     * @param intent the incoming fire Intent. This should contain the Bundle that was
     *            saved by {@link SettingEditActivity}.
     */
	@Override
    public void onReceive(final Context context, final Intent intent)
	{
		// Any other action is ignored.
		if(!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction()))
		{
			return;
		}
		
		//Fix potentially malformed intents
		BundleSanitizer.sanitizeIntent(intent);
		// A bundle cleared here has no keys, so the validator below rejects it.
		BundleSanitizer.sanitizeBundle(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		
		// The bundle is read after sanitizing, so a cleared bundle is what gets validated.
		final Bundle localeBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		
		if (LocaleBundleValidator.isValidLocaleBundle(localeBundle))
		{
			
			final SharedPreferences powerMaxPrefs = context.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
			
			//Check if airplane mode is on
			boolean airplaneModeOn = false;
			// If the setting cannot be read, airplane mode counts as off and the setting still
			// fires.
			try {
				airplaneModeOn = ActivityLauncher.isAirplaneModeOn(context);
			} catch (Settings.SettingNotFoundException e) { /* ignore */ }
			
			if (EulaHelper.isAccepted(powerMaxPrefs)
					&& !StatusNotifier.isChangingNow(powerMaxPrefs)
					&& !airplaneModeOn) 
			{
				// The validator guarantees this key holds an int. Bundles saved under a different
				// version code are silently ignored.
				if(localeBundle.getInt("com.welronix.powermax.extra.INT_VERSION_CODE") == VersionInfo.getVersionCode(context))
				{
					// The code is the list position chosen in SettingEditActivity. The default of
					// 0 is never used, because the validator requires the key.
					switch (localeBundle.getInt("com.welronix.powermax.extra.INT_STATE_CODE", 0))
					{
						case 0:
						{
							if(StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								launchWidget(context);
							}
							break;
							
						}
						case 1:
						{
							
							if(!StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								launchWidget(context);
							}
							break;
							
						}
						case 2:
						{
							
							if(!StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								saveSelector(context ,powerMaxPrefs, ProfileType.MAX.toString());
							}
							
							
							break;
						}
						case 3:
						{
							
							if(!StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								saveSelector(context ,powerMaxPrefs, ProfileType.STD.toString());
							}
							
							
							break;
						}
						case 4:
						{
							if(!StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								saveSelector(context ,powerMaxPrefs, ProfileType.MIN.toString());
							}
							
							
							break;
						}
						case 5:
						{
							if(!StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								saveSelector(context ,powerMaxPrefs, ProfileType.CUSTOM.toString());
							}
							
							
							break;
						}
						// Codes above 5 do nothing.
						default:
						{
							break;
						}
					}
					
				} 
			}
		}
		
	}
	
	private static void launchWidget(Context context)
	{
		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
		final Intent launchIntent = WidgetApp.createActivityIntent(context, false, 10)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.launch(context, launchIntent);	
	}
	
	private static void saveSelector(Context context, final SharedPreferences powerMaxPrefs, final String selector) 
	{
		// commit writes synchronously and reports success. The widget update and the broadcast are
		// sent only after the new selector is stored, so receivers read the new value.
		if(powerMaxPrefs.edit().putString("selector", selector).commit()) 
		{
			WidgetApp.requestUpdate(context);
			
			//Notify listeners of the new selector
			context.sendBroadcast(new Intent("com.welronix.powermax.PowerMaxAct"));
		}
	}
}
