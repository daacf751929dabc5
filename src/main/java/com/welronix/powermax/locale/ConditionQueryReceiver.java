package com.welronix.powermax.locale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welronix.powermax.EulaHelper;
import com.welronix.powermax.PowerProfile;
import com.welronix.powermax.ProfileType;
import com.welronix.powermax.StatusNotifier;
import com.welronix.powermax.VersionInfo;
import com.welronix.powermax.bundles.BundleSanitizer;
import com.welronix.powermax.bundles.LocaleBundleValidator;

/**
 * {@link ConditionQueryReceiver} answers Locale's condition queries with the
 * current PowerMax state.
 */
public class ConditionQueryReceiver extends BroadcastReceiver
{
    /**
     * @param context {@inheritDoc}.
     * @param intent the incoming query Intent. This should contain the Bundle that was
     *            saved by {@link ConditionEditActivity}.
     */
	@Override
    public void onReceive(final Context context, final Intent intent)
	{
		// Other actions return without touching the result code.
		if(!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction()))
		{
			return;
		}
		
		//Fix potentially malformed intents
		BundleSanitizer.sanitizeIntent(intent);
		// The nested bundle is sanitized separately; a cleared bundle then fails validation.
		BundleSanitizer.sanitizeBundle(intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));
		
		final Bundle localeBundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		// An invalid bundle leaves the result code as the broadcast delivered it.
		if (LocaleBundleValidator.isValidLocaleBundle(localeBundle))
		{
			
			/*
             * Result codes: 16 satisfied, 17 unsatisfied, 18 unknown.
             * Start as unknown until the bundle is checked further.
             */
			setResultCode(18);
			
			/*
			 * Get needed system values
			 */
			final SharedPreferences powerMaxPrefs = context.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
			// MIN is the profile when no selector has been saved, as PowerState reads it; the
			// profile is used only for codes 2 to 5.
			final PowerProfile profile = PowerProfile.fromName(powerMaxPrefs, powerMaxPrefs.getString("selector", ProfileType.MIN.toString()));

			
			// Without EULA acceptance the answer stays 18 (unknown).
			if (EulaHelper.isAccepted(powerMaxPrefs)) 
			{
				// A bundle saved under another version code stays unknown; the key is known to
				// exist, so getInt never falls back to 0 here.
				if(localeBundle.getInt("com.welronix.powermax.extra.INT_VERSION_CODE") == VersionInfo.getVersionCode(context))
				{
					// From here a matching state raises the result to 16, otherwise it stays 17.
					setResultCode(17);
					
					switch (localeBundle.getInt("com.welronix.powermax.extra.INT_STATE_CODE", 0))
					{
						// Codes 0 and 1 mirror each other: 0 holds when readPhoneMode is false, 1
						// when it is true.
						case 0:
						{
							if(!StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								setResultCode(16);
							}
							break;
							
						}
						case 1:
						{
							
							if(StatusNotifier.readPhoneMode(powerMaxPrefs))
							{
								setResultCode(16);
							}
							break;
							
						}
						// Codes 2 to 5 hold when the selected profile matches MAX, STD, MIN or
						// CUSTOM.
						case 2:
						{
							
							if(profile.matches(ProfileType.MAX))
							{
								setResultCode(16);
							}
							
							
							break;
						}
						case 3:
						{
							
							if(profile.matches(ProfileType.STD))
							{
								setResultCode(16);
							}
							
							
							break;
						}
						case 4:
						{
							if(profile.matches(ProfileType.MIN))
							{
								setResultCode(16);
							}
							
							
							break;
						}
						case 5:
						{
							if(profile.matches(ProfileType.CUSTOM))
							{
								setResultCode(16);
							}
							
							
							break;
						}
						// Codes outside 0 to 5 report unknown rather than unsatisfied.
						default:
						{
							setResultCode(18);
							break;
						}
					}
				}
			}
		}
		
	}
}
