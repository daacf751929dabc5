package com.welronix.powermax;

import android.content.DialogInterface;

class RetryChoiceListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    RetryChoiceListener(PowerMaxAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Neutral retries the permission check, positive opens the key app, and negative only
        // closes the dialog.
        if (DialogInterface.BUTTON_NEUTRAL == which) {
            activity.checkPermissions(); 
        }
        if (DialogInterface.BUTTON_POSITIVE == which) {
            StoreLauncher.launchKeyApp(activity);                        
        }
    }
}
