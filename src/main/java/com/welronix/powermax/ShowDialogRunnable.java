package com.welronix.powermax;

import android.view.View;

import com.welronix.control.ActivityLauncher;

/**
 * Hides the help views and shows the result dialog
 */
/* default */ class ShowDialogRunnable implements Runnable {

	final PermissionsActivity activity;

	ShowDialogRunnable(PermissionsActivity permissionsActivity) {
		this.activity = permissionsActivity;
	}

	@Override
	public void run() {
		try {
			// Nothing is shown once the activity is finishing.
			if (!activity.isFinishing()) {
				// hide the help views before showing the result
				activity.helpImage.setVisibility(View.INVISIBLE);
				activity.helpText.setVisibility(View.INVISIBLE);
				activity.helpContainer.setVisibility(View.INVISIBLE);
				
				if (activity.sendReport) {
					// emailBody is set before dialog 3; EmailSupportListener later puts it in the
					// mail text.
					activity.emailBody = ActivityLauncher.describePackage(activity, "com.welronix.powermaxkey") + PermissionsActivity.permissionReport + activity.config.getReport();
					activity.showDialog(3);
				} 
				else {
					activity.showDialog(2);
				}
			}
		} catch (Exception justDontCrashOnJellyBean) {
			// ignore failures while showing the dialog
		}
	}
	
}
