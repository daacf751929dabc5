package com.welronix.powermax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;

/**
 * This class is responsible for initiating a Data Profile Toggle when the
 * PowerMax Data home-screen widget is touched
 */
public class DataWidgetActivity extends Activity {

  private SharedPreferences prefs;
  private StatusNotifier helper;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Obtain app preferences
    prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
    helper = new StatusNotifier(this, prefs);

    handleWidgetTap();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    handleWidgetTap();
  }

  /**
   * Runs on create and on every restart, and every branch ends in finish(), so this activity is
   * never left on screen. The checks run in this order: license, Keep On mode, first use, trial,
   * Wi-Fi. The toggle starts only when all of them pass.
   */
  private void handleWidgetTap() {
    // Check the current state
    helper.checkState();

    // Flurry
    FlurryAgent.setCaptureUncaughtExceptions(false);
    // A session is opened on each refresh and closed in onStop.
    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));

    // Show the splash screen if the app is not licensed
    if (!EulaHelper.isAccepted(prefs)) {
      final Intent newScreenIntent = new Intent();
      newScreenIntent.setClass(this, SplashScreen.class);
      newScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(newScreenIntent);
      finish();
    } else {
      // Check that we aren't calling from Samsung Keep On mode
      boolean keepOnMode = false;
      // If the setting does not exist, keepOnMode stays false and the remaining checks go ahead.
      try {
        keepOnMode = ActivityLauncher.isKeepOnMode(this);
      } catch (final Settings.SettingNotFoundException e) {
        // Setting not available, go on
      }
      if (keepOnMode) {
        // Abort
        helper.notifyKeepOnMode();
        finish();
      } else {
        // Check that this is not the first use
        if (!helper.hasBeenUsed()) {
          // Tell the user that he/she really should use the main form
          FlurryAgent.logEvent("DataWidgetFirstUsePostTrial");
          helper.notifyFirstUse();
          finish();
        } else {
          // Verify if it isn't just the trial date expiring
          if (helper.isTrialExpired()) {
            // Trial end
            finish();
          } else {
            // Verify that WiFi is off
            final WifiManager wifi =
                (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // A missing WifiManager counts as Wi-Fi off, so the toggle still runs.
            if ((wifi != null) && wifi.isWifiEnabled()) {
              // Inform about Wi-Fi and do nothing
              StatusNotifier.makeToast(this,
                  R.string.datawidget_wifi_toast, Toast.LENGTH_LONG).show();
              finish();
            } else {
              // Enable on-screen wait, and call AsyncTask
              helper.setChanging(true);
              FlurryAgent.logEvent("DataWidgetAccess");
              // The task receives the data state as read now. finish() follows at once and does
              // not wait for the task.
              new SettingsToggleTask(DataWidgetActivity.this,
                  helper).execute(ActivityLauncher.isDataEnabled(this));
              finish();
            }
          }
        }
      }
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
