/*
 * Opens the options dialog that SettingsPrefs builds over the same preferences file BootService
 * reads, and wraps the visit in an analytics session from onStart to onStop. Dismissing the dialog
 * calls a FinishOnDismissListener made for this activity.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

/**
 * Launches the powermax prefs dialog in an activity that only
 *  contains the dialog
 */
public class AdvSettingsActivity extends Activity {

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final SettingsPrefs prefs = new SettingsPrefs(
            getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE));
        final AlertDialog dialog = prefs.createOptionsDialog(this);
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
        dialog.show();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
        FlurryAgent.onPageView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
