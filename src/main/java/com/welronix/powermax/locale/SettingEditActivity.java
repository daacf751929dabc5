package com.welronix.powermax.locale;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.plugin.ui.TitleBuilder;
import com.welronix.powermax.EulaHelper;
import com.welronix.powermax.PowerMaxAct;
import com.welronix.powermax.R;
import com.welronix.powermax.StatusNotifier;
import com.welronix.powermax.VersionInfo;
import com.welronix.powermax.bundles.BundleSanitizer;
import com.welronix.powermax.bundles.LocaleBundleValidator;

/**
 * This is the "Edit" activity for a Locale Setting. It lets the user choose the
 * PowerMax state to apply when the setting fires.
 * 
 * For the plug-ins UI, this Activity creates a RadioButton list containing every possible
 * state.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class SettingEditActivity extends Activity
{

	private String[] stateNames;
	private boolean cancelled = false;
	private ListView stateList = null;

	@Override
	protected void onStart() 
	{
	    super.onStart();
	    
	    FlurryAgent.setCaptureUncaughtExceptions(false); 
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
	    FlurryAgent.onPageView();    
	}
	
	@Override
	protected void onStop() 
	{
	   super.onStop();
	   
	   FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		/*
         * Sanitize the Bundles handed to this Activity by an external application.
         * If a Bundle cannot be read, the BundleSanitizer clears it.
         */
		BundleSanitizer.sanitizeIntent(getIntent());
		// The nested Locale bundle is sanitized as a Bundle of its own; one that cannot be read is
		// cleared and later fails validation.
		BundleSanitizer.sanitizeBundle(getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE"));

		setContentView(R.layout.localecondition);

		/*
		 * Label the Activity with the calling application's name, or with the
		 * plug-in name on older versions.
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			CharSequence applicationName = null;
			
			try
			{
				// The calling package supplies the title; NameNotFoundException keeps the default
				// title.
				applicationName = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getCallingPackage(), 0));
			}
			catch (PackageManager.NameNotFoundException ignore)
			{	
			}
			
			if (null != applicationName)
			{
				setTitle(applicationName);
			}
		}
		else
		{
			// On older versions TitleBuilder makes the title from the Intent and the setting name.
			setTitle(TitleBuilder.buildTitle(getApplicationContext(), getIntent(), getString(R.string.locale_setting_name)));
		}
			
		//We load our display states from a resource file.
		stateNames = getResources().getStringArray(R.array.display_states);
		
		// Both calls use the same file name; EULA acceptance and the lite-app check read through
		// different accessors.
		final SharedPreferences internalPrefs = this.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
		final SharedPreferences powerMaxPrefs = PowerMaxAct.getPowerMaxPrefs(this);
		
		//Only offer the state list when the EULA is accepted and the license check passes.
		if (!EulaHelper.isAccepted(internalPrefs) || StatusNotifier.migrateLiteApp(powerMaxPrefs))
		{
			// When the EULA is not accepted and this is false, no list is set up, stateList stays
			// null and finish() returns no result.
			if (StatusNotifier.migrateLiteApp(powerMaxPrefs))
			{
				StatusNotifier.makeToast(SettingEditActivity.this, R.string.locale_unlicensed_toast, Toast.LENGTH_LONG).show();
				
				// Set ahead of the delayed exit so its finish() returns nothing.
				this.cancelled = true;
				
	            /*
	             * Show the license screen and close this Activity after a delay.
	             */
	            final Handler h = new Handler();
	            // 2500 ms leaves time to read the toast before the license screen opens.
	            h.postDelayed(new SettingUnlicensedExit(this), 2500L);
			}
		}
		else
		{
			/*
			 * Populate RadioButton list with strings, but use our built-in
			 * RadioButton layout.
			 */
			stateList = (ListView)findViewById(android.R.id.list);
			// The adapter is built on stateNames, so a checked position always indexes it safely
			// in finish().
			stateList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, stateNames));
	
			/*
			 * Check the UI state from the Intent if needed. Note the user might be
			 * re-editing a plugin.
			 */
			if (null == savedInstanceState)
			{
				// Read only on first creation, so a recreated Activity keeps the user's restored
				// choice.
				final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
				if (LocaleBundleValidator.isValidLocaleBundle(localeBundle))
				{
					// Validation proved the key holds an int, so the default of 1 never applies.
					stateList.setItemChecked(localeBundle.getInt("com.welronix.powermax.extra.INT_STATE_CODE", 1), true);
				}
			}
		}
	}

	@Override
	public void finish()
	{
		// Without setResult Locale receives RESULT_CANCELED: after "don't save", during the
		// unlicensed exit, or with no item checked.
		if (!cancelled && null != stateList && -1 != stateList.getCheckedItemPosition())
		{
			final int code = stateList.getCheckedItemPosition();
			Log.w("com.welronix.powermax", Integer.toString(code));
			
			/*
			 * Return the chosen state to Locale as RESULT_OK.
			 */
			final Intent returnIntent = new Intent();

			final Bundle localeBundle = new Bundle();
			// FireSettingReceiver acts only when this equals the installed version code, so an
			// upgrade requires saving the setting again.
			localeBundle.putInt("com.welronix.powermax.extra.INT_VERSION_CODE", VersionInfo.getVersionCode(this));
			localeBundle.putInt("com.welronix.powermax.extra.INT_STATE_CODE", code);
			// Blurb is the setting prefix plus the chosen state's display name.
			returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getString(R.string.locale_setting_blurb).concat(stateNames[code]));
			returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", localeBundle);
			setResult(RESULT_OK, returnIntent);
			
			FlurryAgent.logEvent("LocaleSettingSet");
		}

		// Runs in every case, with or without a result.
		super.finish();
	}

	/**
	 * Sets up the Action Bar menu of the plug-in Activity.
	 */
	@Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Returning true below keeps the help, save and don't-save items shown.
		getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

        // The subtitle carries the plug-in name while the title shows the calling app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            final CharSequence subtitle = TitleBuilder.buildTitle(this, getIntent(), getString(R.string.locale_setting_name));
            getActionBar().setSubtitle(subtitle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            
            try
            {
            	// Uses the caller's icon for Up; an unknown package keeps the default icon.
            	getActionBar().setIcon(getPackageManager().getApplicationIcon(getCallingPackage()));
            }
            catch (PackageManager.NameNotFoundException ignore)
            {
            }
        }

		return true;
	}

	/**
	 * Handles the Action Bar menu of the plug-in Activity.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item)
	{
		final boolean result;
		
		final int itemId = item.getItemId();
		// Up acts as save: finish() returns the checked state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && itemId == android.R.id.home)
		{
			finish();
			result = true;
		}
		else if (itemId == R.id.twofortyfouram_locale_menu_help)
		{
			try
			{
				final Intent helpIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_help)));
				startActivity(helpIntent);
			}
			catch (Exception e)
			{
				StatusNotifier.makeToast(getApplicationContext() ,R.string.twofortyfouram_locale_application_not_available, Toast.LENGTH_LONG).show();
			}
			result = true;
		}
		else if (itemId == R.id.twofortyfouram_locale_menu_dontsave)
		{
			// Set first so finish() returns no result.
			cancelled = true;
			finish();
			result = true;
		}
		else if (itemId == R.id.twofortyfouram_locale_menu_save)
		{
			finish();
			result = true;
		}
		else
		{
			// Any other item is passed to the superclass options handler.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
