package com.welronix.powermax;

import android.content.Context;

import org.acra.ACRA;

/** Handles requests for backup to the android BackupManager service
 *   through reflection, so it works where the class is missing. */
public class BackupNotifier {

    private final Context appContext;

    public BackupNotifier(Context ctx) {
        // Keeps the application context, so the notifier doesn't hold a shorter-lived one.
        appContext = ctx.getApplicationContext();
    }

    /**
     * Request backup without API level issues.
     *
     * @return true if successful, false if error
     */
    public boolean requestBackup() {
        boolean backupRequested = true;
        // Resolving the class at run time lets this code load on platforms without BackupManager.
        try {
            // Equivalent to new BackupManager(appContext).dataChanged()
            Class<?> bmclass = Class.forName("android.app.backup.BackupManager");
            Object bmobj = bmclass.getConstructor(Context.class).newInstance(appContext);
            bmclass.getMethod("dataChanged").invoke(bmobj);
        } catch (ClassNotFoundException e) {
            // An absent class yields false without reporting.
            backupRequested = false;
        } catch (Throwable t) {
            ACRA.getErrorReporter().handleSilentException(t);
            // Every other throwable also yields false.
            backupRequested = false;
        }
        return backupRequested;
    }
}
