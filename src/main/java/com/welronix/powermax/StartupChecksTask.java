/*
 * Decides off the UI thread which single startup notice, if any, to show, and raises it through
 * publishProgress so that the dialog or toast appears on the UI thread. The checks run in order
 * and the first that fires wins: a newer published version (2), the first run after an upgrade
 * (1), a new server message (4), a prompt after more than three launches (6), poor battery health
 * at most weekly (7), and a daily toast (100) while activity.isEnabled and
 * StatusNotifier.isLicensed hold. Each check stamps its preference before publishing, so the same
 * notice does not repeat on the next launch.
 */
package com.welronix.powermax;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.welronix.control.ActivityLauncher;

/**
 * Asynchronous task that performs startup checks.
 *
 * @see PowerMaxAct
 */
class StartupChecksTask extends AsyncTask<Void, Integer, Boolean> {
    PowerMaxAct activity;

    @Override protected Boolean doInBackground(Void... params) {
        return runStartupChecks(params);
    }
    
    @Override protected void onPostExecute(Boolean showDialog) { finishStartupChecks(showDialog); }

    @Override protected void onProgressUpdate(Integer... params) { showProgressUpdate(params); }

    /**
     * Returns whether a notice was published; finishStartupChecks uses this to decide who releases
     * the activity.
     */
    protected Boolean runStartupChecks(Void... params) {
        boolean showDialog = false;
        SharedPreferences.Editor editor = activity.prefs.edit();        
        // A versionCode of -1 skips every version-based check.
        if (activity.prefs.getBoolean("newversion", false) && !(activity.appInfo.versionCode == -1) &&
                activity.settings.getUpdateNag()) {
            // The flag is cleared even when the versions turn out equal, so one server report
            // causes at most one comparison.
            editor.putBoolean("newversion", false).commit();
            String pubversion = activity.prefs.getString("pubversion", "");
            // Unlike PhoneHome's ordering test, this is exact equality, so any difference in the
            // published name shows dialog 2.
            if (!pubversion.equals(activity.appInfo.versionName)) {
                publishProgress(2);
                return true;
            } 
        }
        
        // lastverrun is seeded with the current code on the first run, so a fresh install does not
        // count as an upgrade below.
        if (activity.appInfo.versionCode != -1 && !activity.prefs.contains("lastverrun")) {
            editor.putInt("lastverrun", activity.appInfo.versionCode).commit();            
        }
        
        // An upgrade means the stored lastverrun is lower than the running code, e.g. stored 41
        // and running 42. The commit inside the condition records 42 at once, so dialog 1 shows
        // only once per upgrade, and only on SDK levels above DONUT.
        if (activity.appInfo.versionCode != -1 && ActivityLauncher.getSdkVersion() > Build.VERSION_CODES.DONUT && 
                activity.prefs.getInt("lastverrun", activity.appInfo.versionCode) < activity.appInfo.versionCode
                && editor.putInt("lastverrun", activity.appInfo.versionCode).commit()) {
            showDialog = true;
            publishProgress(1);
        } else {
            String msgsqs = activity.prefs.getString("msgsqs", ""); // msgsqs is tracking the msg seq actually displayed
            String msgseq = activity.prefs.getString("msgseq", ""); // msgseq is set by the version check
            // Any difference between the two sequences, including the first one received, shows
            // dialog 4 and records the sequence as displayed.
            if (msgseq.compareTo(msgsqs) != 0 && editor.putString("msgsqs", msgseq).commit()) {
                showDialog = true;
                // log which message has been shown, before showProgressUpdate clears the activity
                HistoryDatabase histDB = new HistoryDatabase(activity);
                histDB.logEvent("MSG SHOWN", msgseq, 0, "", 0);
                publishProgress(4);
            }
            else if (!activity.prefs.getBoolean("fdbr", false)
                    && new LaunchCounter(activity.prefs).getCount() > 3
                    && editor.putBoolean("fdbr", true).commit()) {
                // launched more than 3 times
                showDialog = true;
                // fdbr is committed together with the check, so this prompt appears only once,
                // from the fourth launch on.
                publishProgress(6);
            }
            else {
                // deadbt holds the time notice 7 was last shown; with none stored the elapsed time
                // is huge and the battery is checked.
                long lastDeadBatteryTime = activity.prefs.getLong("deadbt", 0);
                long deadtimeElapsed = System.currentTimeMillis() - lastDeadBatteryTime;
                // 7 × 24 × 60 × 60 × 1000 = 604 800 000 fits in an int, so the int arithmetic does
                // not overflow before widening to long.
                final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;
                if (deadtimeElapsed > ONE_WEEK) {
                    // check battery health
                    Intent batteryIntent = ActivityLauncher.getBatteryIntent(activity);
                    activity.batteryHealth = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                    // anything worse than good health
                    if (activity.batteryHealth > BatteryManager.BATTERY_HEALTH_GOOD
                            && editor.putLong("deadbt", System.currentTimeMillis()).commit()) {
                        publishProgress(7);
                        return true;
                    }
                }
                // check for short-lived pro upgrade message 
                if (activity.isEnabled && StatusNotifier.isLicensed(activity.licensePrefs)) {
                    long lastRun = activity.prefs.getLong("ptss", 0);
                    long timeElapsed = System.currentTimeMillis() - lastRun;
                    final long ONE_DAY = 24 * 60 * 60 * 1000;
                    // ONE_DAY is 86 400 000 ms. Stamping ptss limits the toast to once a day, and
                    // clearing isEnabled stops this activity from queuing it again.
                    if (timeElapsed > ONE_DAY && editor.putLong("ptss", System.currentTimeMillis()).commit()) {
                        activity.isEnabled = false;
                        Integer i = 100;
                        showDialog = true;
                        publishProgress(i);
                    }
                }
            }
        }
        
        return showDialog;
    }
    
    /**
     * Runs on the UI thread for each published value. Ids below 100 are dialog ids for
     * activity.showDialog, skipped while the activity is finishing and with any exception ignored.
     * Id 100 inflates pro_toast into a short toast centred with a 20-pixel vertical offset.
     */
    protected void showProgressUpdate(Integer... params) {
        super.onProgressUpdate(params);
        Integer id = params[0];
        if (id < 100 && activity != null && 
                // do not show dialog if the activity is finishing
                activity.isFinishing() == false) {
            try {
                activity.showDialog(id);
            }
            catch(Exception e) { }
        }
        if (id == 100 && activity != null) { // toast for pro upgrade
            Context context = activity;                 
                Toast toast = new Toast(activity);                
                LayoutInflater inflater = (LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.pro_toast,                                 
                                 null);
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 20);
                int shortDuration = Toast.LENGTH_SHORT;
                toast.setDuration(shortDuration);                
                toast.show();
        }
        // The activity is dropped after the first update, so each task can show only one notice;
        // any later update finds it null and does nothing.
        activity = null;
    }
    
    /**
     * When nothing was published the activity is released here; otherwise showProgressUpdate
     * releases it.
     */
    protected void finishStartupChecks(Boolean showDialog) { 
        super.onPostExecute(showDialog);
        
        if (!showDialog) { activity = null; }
            
     }
    
    public StartupChecksTask(PowerMaxAct activity) {
        this.activity = activity;
    }

}
