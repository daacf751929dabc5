package com.welronix.powermax;

import android.content.DialogInterface;

/**
 * Closes the dialog on any button press. The activity field is kept but never read by the click.
 */
class SettingsDismissListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    SettingsDismissListener(PowerMaxAct activity) {
        this.activity = activity;
    }
    
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
