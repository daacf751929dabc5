/*
 * Saves a launch count and stamp on a background thread, to shared preferences and to the cookie
 * file LaunchCounter reads back.
 */
package com.welronix.powermax;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import com.welronix.control.ActivityLauncher;

class SaveCounterTask extends AsyncTask<Long, Long, Boolean> {
    private SharedPreferences prefs;

    @Override
    protected Boolean doInBackground(final Long... params) {
        // Callers pass exactly two values, count first and stamp second.
        final long Count = params[0];
        final long Stamp = params[1];

        boolean success = prefs.edit().putLong("gocount", Count).putLong("gostamp", Stamp).commit();
        // Dropped after use; a task instance runs once.
        this.prefs = null;
        // mirror the values into the cookie file
        try (FileOutputStream fos = new FileOutputStream(ActivityLauncher.getFilePath("cookie"))) {
            final ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(Count);
            oos.writeObject(Stamp);
            oos.flush();
            // Forces the bytes to storage before closing; any write failure makes the result false
            // even if the preferences commit succeeded.
            fos.getFD().sync();
            oos.close();
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    public SaveCounterTask(final SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
