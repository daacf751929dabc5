/*
 * Waits off the UI thread for the "changingnow" preference to disappear, then reinitialises or
 * restores the activity's mode controller and refreshes the selector screen. onPreExecute shows an
 * indeterminate progress dialog only if the flag exists when the task starts. doInBackground polls
 * the flag and may trigger a due phone home. finishChange, called from onPostExecute, closes the
 * dialog and acts on the returned choice: 0 means a full init, -1 (passed in, or set on timeout)
 * relaunches the app from SplashScreen, and any other value means a restore.
 */
package com.welronix.powermax;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

/**
 * Helper class that waits in the background until a profile change is done.
 * This allows the menu to return to the PowerMax activity without blocking the UI thread.
 */
class ChangeWaitTask extends AsyncTask<Integer, Integer, Integer> {
    private PowerMaxAct activity;
    private ProgressDialog progressDialog = null;
    
    @Override protected Integer doInBackground(Integer... params) {
        return waitForChange(params);
    }
    
    @Override protected void onPostExecute(Integer choice) { finishChange(choice); }

    public ChangeWaitTask(PowerMaxAct activity) {
        this.activity = activity; 
    }
    
    /**
     * params[0] is the caller's choice, returned unchanged unless the wait times out.
     */
    protected Integer waitForChange(Integer... params) {
        Integer choice = params[0]; 
        
        // The loop breaks once passes exceeds 60, so it gives up after 61 sleeps of 250 ms, about
        // 15.25 seconds.
        final long MAX_PASSES = 60;
        final long WAIT_INCREMENT_MSEC = 250;
        long passes = 0;
        while (activity.prefs.contains("changingnow")) {        
            SystemClock.sleep(WAIT_INCREMENT_MSEC); // keep waiting until done
            passes++;
            if (passes > MAX_PASSES) {
                choice = -1; // gave up waiting
                break;
            }
        }

        // Phone home is only considered outside phone mode; phoneHomeIfDue itself checks whether
        // enough time has passed.
        if (false == activity.selectorScreen.isPhoneMode()) {
            PhoneHome.phoneHomeIfDue(activity, activity.prefs);
        }
        
        return choice;
    }
    
    /**
     * The "changingnow" flag is removed first so the relaunched app finds no change pending, then
     * this activity finishes and SplashScreen starts in a new task.
     */
    private void restartApp() {
        activity.prefs.edit().remove("changingnow").commit();
        activity.finish();                
        Intent baseIntent = new Intent();
        baseIntent.setClass(activity, SplashScreen.class);
        baseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                
        activity.startActivity(baseIntent);

        
    }
    
    /**
     * Runs on the UI thread after the wait.
     */
    protected void finishChange(Integer choice) {
        super.onPostExecute(choice);
        
        if (progressDialog != null) {
            // Errors from dismissing are ignored so they cannot stop the mode update below.
            try {
                progressDialog.dismiss();
            }
            catch(Exception e) {}
            progressDialog = null;
        }
        
        if (choice == -1) {
            restartApp();
        }
        else {
            try {
                // Choice 0 rebuilds the controller from preferences, with the activity passed in
                // three roles; any other value other than -1 restores the previous mode.
                if (choice == 0) {
                    activity.modeController.init(activity.prefs, activity, activity, activity.selectorScreen);
                }
                else {
                    activity.modeController.restoreMode();
                }

                activity.selectorScreen.onModeSet(activity.modeController.getMode());
                activity.selectorScreen.onStateChanged(true);
            }
            catch(Exception e) {
                // Any failure while setting or showing the mode falls back to the same restart as
                // a timeout.
                restartApp();
            }
        }
        
        // The task holds no activity reference after this point.
        activity = null;
     }
    
    @Override protected void onPreExecute() {
        super.onPreExecute();
        // With no flag at start the wait loop exits at once, so no dialog is shown.
        if (activity.prefs.contains("changingnow")) {
            progressDialog = ProgressDialog.show(
                activity, 
                activity.getString(R.string.app_name), 
                activity.getString(R.string.changeprogresstext),
                true);
            progressDialog.setOwnerActivity(activity);    
        }
    }
}
