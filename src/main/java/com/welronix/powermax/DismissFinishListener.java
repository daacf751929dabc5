/*
 * Handles a dialog click by dismissing the dialog and then finishing the permissions activity,
 * ignoring which button was pressed.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

/**
 * Closes the dialog and finishes the activity
 */
/* default */ class DismissFinishListener implements DialogInterface.OnClickListener {

	final PermissionsActivity activity;
	DismissFinishListener(PermissionsActivity permissionsActivity) {
		this.activity = permissionsActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
	
}
