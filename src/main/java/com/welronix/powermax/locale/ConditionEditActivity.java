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
 * This is the "Edit" activity for a Locale Condition. It lets the user choose the
 * PowerMax state that the condition checks for.
 * 
 * For the plug-ins UI, this Activity creates a RadioButton list containing every possible
 * state.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class ConditionEditActivity extends Activity
{
	private String[] stateNames;
	private boolean cancelled = false;
	private ListView stateList = null;

	@Override
	protected void onStart() 
	{
	    super.onStart();
	    
	    // Analytics setup runs on every start; onStop ends the same session.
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
		// The nested Locale bundle is sanitized as its own Bundle; if it cannot be read it is
		// cleared and then fails validation below.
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
				// The label is looked up from the calling package; NameNotFoundException leaves
				// the default title.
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
			// Before Honeycomb the title is built by TitleBuilder from the Intent and the
			// condition name.
			setTitle(TitleBuilder.buildTitle(getApplicationContext(), getIntent(), getString(R.string.locale_condition_name)));
		}
			
		//We load our display states from a resource file.
		stateNames = getResources().getStringArray(R.array.display_states);
		
		// Both names refer to the same preference file name, but EULA and lite-app checks read
		// through different calls.
		final SharedPreferences internalPrefs = this.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
		final SharedPreferences powerMaxPrefs = PowerMaxAct.getPowerMaxPrefs(this);
		
		//Only offer the state list when the EULA is accepted and the license check passes.
		if (!EulaHelper.isAccepted(internalPrefs) || StatusNotifier.migrateLiteApp(powerMaxPrefs))
		{
			// If the EULA is not accepted and this check is false, no list is shown and stateList
			// stays null, so finish() returns no result.
			if (StatusNotifier.migrateLiteApp(powerMaxPrefs))
			{
				StatusNotifier.makeToast(ConditionEditActivity.this, R.string.locale_unlicensed_toast, Toast.LENGTH_LONG).show();
				
				// Set before the delayed exit so its finish() call sets no result.
				this.cancelled = true;
				
	            /*
	             * Show the license screen and close this Activity after a delay.
	             */
	            final Handler h = new Handler();
	            // The 2500 ms delay keeps the toast visible before the license screen opens.
	            h.postDelayed(new ConditionUnlicensedExit(this), 2500L);
			}
		}
		else
		{
			/*
			 * Populate RadioButton list with strings, but use our built-in
			 * RadioButton layout.
			 */
			stateList = (ListView)findViewById(android.R.id.list);
			// Rows come straight from stateNames, so any checked position is a valid index into it
			// in finish().
			stateList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, stateNames));
	
			/*
			 * Check the UI state from the Intent if needed. Note the user might be
			 * re-editing a plugin.
			 */
			if (null == savedInstanceState)
			{
				// Only on first creation; after recreation the list keeps its restored choice
				// instead of the saved bundle.
				final Bundle localeBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
				if (LocaleBundleValidator.isValidLocaleBundle(localeBundle))
				{
					// The validator has proven this key holds an int, so the default of 1 is never
					// used.
					stateList.setItemChecked(localeBundle.getInt("com.welronix.powermax.extra.INT_STATE_CODE", 1), true);
				}
			}
		}
	}

	@Override
	public void finish()
	{
		// With no result set, Locale gets the default RESULT_CANCELED: after "don't save", during
		// the unlicensed exit, or when nothing is checked.
		if (!cancelled && null != stateList && -1 != stateList.getCheckedItemPosition())
		{
			final int code = stateList.getCheckedItemPosition();
			Log.w("com.welronix.powermax", Integer.toString(code));
			
			/*
			 * Return the chosen state to Locale as RESULT_OK.
			 */
			final Intent returnIntent = new Intent();

			final Bundle localeBundle = new Bundle();
			// Both receivers ignore a bundle whose version code differs from the installed one, so
			// editing again is needed after an upgrade.
			localeBundle.putInt("com.welronix.powermax.extra.INT_VERSION_CODE", VersionInfo.getVersionCode(this));
			localeBundle.putInt("com.welronix.powermax.extra.INT_STATE_CODE", code);
			// The blurb is the resource prefix followed by the chosen state's display name.
			returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", getString(R.string.locale_condition_blurb).concat(stateNames[code]));
			returnIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", localeBundle);
			setResult(RESULT_OK, returnIntent);
			
			FlurryAgent.logEvent("LocaleConditionSet");
		}

		// Always called, whether or not a result was set.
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
		// Returning true below keeps the inflated help, save and don't-save items visible.
		getMenuInflater().inflate(R.menu.twofortyfouram_locale_help_save_dontsave, menu);

        // The subtitle names the plug-in, since the title shows the calling app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            final CharSequence subtitle = TitleBuilder.buildTitle(this, getIntent(), getString(R.string.locale_condition_name));
            getActionBar().setSubtitle(subtitle);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            
            try
            {
            	// The Up icon shows the calling app's icon; if the package is not found the
            	// default icon remains.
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
		// Up behaves like save: finish() returns the checked state.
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
			// Must be set before finish() so no result is returned.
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
			// Unhandled items go to the options-item handler of the superclass.
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
