package com.welronix.powermax;

import android.annotation.TargetApi;
import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Build;

/**
 * Backs up the same preference file that the activities open by name.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1) public class MyBackupAgent extends BackupAgentHelper {

	// A key to uniquely identify the set of backup data
	static final String PREFS_BACKUP_KEY = "prefs";

	// Allocate a helper and add it to the backup agent
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1) @Override public void onCreate() {
		SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(
				this, "com.welronix.powermax.PowerMaxAct");
		// Existing backups are stored under this key, so changing it leaves them unmatched.
		addHelper(PREFS_BACKUP_KEY, helper);
	}

}
