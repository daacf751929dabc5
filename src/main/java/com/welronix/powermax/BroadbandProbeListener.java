package com.welronix.powermax;

import android.content.DialogInterface;

class BroadbandProbeListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    BroadbandProbeListener(PowerMaxAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button passes true. The neutral, negative and any other button all
        // pass false.
        boolean onClick = (which == DialogInterface.BUTTON_POSITIVE) ? true : false;
        AutoSettings settings = new AutoSettings(activity.prefs);
        settings.setThreshold(onClick, 40);
        dialog.dismiss();
        // Permissions are checked only after the dialog is closed and the threshold choice is
        // saved.
        activity.checkPermissions();
    }
}
