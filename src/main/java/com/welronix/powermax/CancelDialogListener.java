package com.welronix.powermax;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancels the activity on the negative button and enables the controls again
 */
/* default */ class CancelDialogListener implements DialogInterface.OnClickListener {

	final PermissionsActivity activity;
	CancelDialogListener(PermissionsActivity permissionsActivity) {
		this.activity = permissionsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the negative button cancels and finishes; every button re-enables the controls that
		// DummyPermissionClickListener disabled.
		if (DialogInterface.BUTTON_NEGATIVE == which) {
			activity.setResult(Activity.RESULT_CANCELED );
			activity.finish();
		}
		activity.setControlsEnabled(true);
		dialog.dismiss();
	}
}
