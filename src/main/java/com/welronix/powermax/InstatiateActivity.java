package com.welronix.powermax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;

/**
 * This class is responsible for initiating a Power State Toggle when the
 * PowerMax Toggle home-screen widget is touched
 */
public class InstatiateActivity extends Activity {

	private SharedPreferences prefs;
	private StatusNotifier helper;
  private PowerStatus permissions;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Obtain app preferences
	    prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
	    helper = new StatusNotifier(this, prefs);
		// Computed once in onCreate. onRestart reuses this value without refreshing it.
		permissions = PermissionsActivity.checkStatus(getApplicationContext(), prefs);

		handleLaunch();
	}

  @Override
  protected void onRestart() {
    super.onRestart();
    // getIntent() still returns the launching intent, so a restart repeats the same request.
    handleLaunch();
  }

  private void handleLaunch() {
    // Only this exact action proceeds. Any other action finishes at once.
    if (getIntent().getAction().compareTo("com.welronix.powermax.InstatiateActivity") != 0) {
      finish();
    }
    else {
      // Defaults to 1 when the extra is missing. It is saved before any other check.
      final int changeSource =
          getIntent().getIntExtra("chsrc", 1);
      ModeController.saveChangeSource(prefs, changeSource);

      // Show a progress-only view when launched from another source
      if (changeSource != 1) {
        setContentView(
            StatusNotifier.migrateLiteApp(prefs) ?
                R.layout.liteprogress
                : R.layout.fullprogress);
      }

      // Controller
      final ModeController power = new ModeController();
      // Must run before getMode() is called below.
      power.init(prefs, this, this, helper);
      // Cache handle to preferences
      final SettingsPrefs settings = new SettingsPrefs(prefs);

      // Show the splash screen if not licensed or permissions are missing
      if (!EulaHelper.isAccepted(prefs)
          || (power.getMode().requiresPermissions(settings) && !permissions.isSatisfied())) {
        final Intent newScreenIntent = new Intent();
        newScreenIntent.setClass(this, SplashScreen.class);
        newScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(newScreenIntent);
        finish();
      } else {
        // Verify whether the trial has expired
        if (helper.isTrialExpired()) {
          // Finish and block
          try {
            finish();
          } catch (final NullPointerException e) {
            // Just in case
          }
        } else {
          // Flurry
          FlurryAgent.setCaptureUncaughtExceptions(false);
          // The session opens only after the trial check. onStop ends it on every path.
          FlurryAgent.onStartSession(this, getString(R.string.flurry_code));

          // Check that we aren't calling from Samsung Keep On mode
          boolean keepOnMode = false;
          try {
            keepOnMode = ActivityLauncher.isKeepOnMode(
                this);
          } catch (final Settings.SettingNotFoundException e) {
            // Setting not available, go on
          }
          if (keepOnMode) {
            // Abort
            helper.notifyKeepOnMode();
            finish();
          } else {
            // Check that this is not the first use
            if (!helper.isWidgetUsed() && !helper.hasBeenUsed()) {
              // Tell the user that he/she really should use the main form
              FlurryAgent.logEvent("WidgetFirstUsePostTrial");
              helper.notifyFirstUse();
              finish();
            } else {
              // Flurry
              FlurryAgent.logEvent("WidgetAccess");
              // Toggle wrapped over handler
              power.requestToggle(this);
              // The animation is requested 100 ms after the toggle.
              new Handler().postDelayed(new WidgetAnimateRunnable(
                  this), 100);
            }
          }
        }
      }
    }
  }

  /**
   * Starts BootService only when the service setting is on. Errors are ignored so that finish()
   * still runs.
   */
  public void finishAndStartService() {
    try {
      if (new SettingsPrefs(prefs).getService()) {
        startService(new Intent(this,
            BootService.class));
      }
    } catch (final Exception e) {
      // Just in case
    }
    try {
      finish();
    } catch (final Exception e) {
      // Just in case
    }
  }

	@Override
	protected void onStop() {
	    // Activity is no longer in the foreground
	    super.onStop();
	    // Log into Flurry
	    FlurryAgent.onEndSession(this);
	}

}
