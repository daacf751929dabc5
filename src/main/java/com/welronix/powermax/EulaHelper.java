/*
 * Shows the licence dialog until the user accepts it, storing acceptance in shared preferences
 * under "eula.accepted". showEulaIfNeeded builds the dialog with loadEula's text and wires accept,
 * refuse and cancel listeners, which call back into storeAcceptance and finishActivity. The
 * decision happens later in those listeners, so the caller only learns the state at call time.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.GregorianCalendar;

public class EulaHelper {

    private static final GregorianCalendar cutoffDate = PowerMaxAct.lifetimeDate;

    static void finishActivity(final Activity activity) {
        activity.finish();
    }

    public static boolean isAccepted(final SharedPreferences preferences) {
        return preferences.getBoolean("eula.accepted", false);
    }

    public static boolean showEulaIfNeeded(final Activity activity, final SharedPreferences preferences) {
        final Date now = new Date();
        // Once the cutoff date lies in the past the activity is asked to finish; the acceptance
        // check below still runs.
        if(cutoffDate.before(now)) {
            finishActivity(activity);
        }
        final boolean accepted = isAccepted(preferences);
        if (!accepted) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.eula_title);
            builder.setIcon(R.drawable.powermax_icon);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(preferences, activity));
            builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
            builder.setOnCancelListener(new EulaCancelListener(activity));
            builder.setMessage(loadEula(activity));
            builder.create().show();
        }
        // Returns the state from before the dialog, so a first run gives false even if the user
        // then accepts.
        return accepted;
    }

    static void storeAcceptance(final SharedPreferences preferences) {
        // commit writes synchronously; "mX" is reset to false in the same edit as acceptance.
        preferences.edit().putBoolean("eula.accepted", true).putBoolean("mX", false).commit();
    }

    public static CharSequence loadEula(final Activity activity) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
            final StringBuilder buffer = new StringBuilder();
            String line;
            final String separator = "\n";
            while ((line = in.readLine()) != null) {
                buffer.append(line).append(separator);
            }
            return buffer;
        } catch (IOException ignored) {
        } finally {
            closeQuietly(in);
        }
        return "";
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }


}
