package com.welronix.powermax;

import android.content.DialogInterface;

/**
 * Listener to just dismiss the current dialog.
 */
class ActivityDismissListener implements DialogInterface.OnClickListener {
    /**
     * Closes the dialog whichever button was pressed; nothing else changes.
     */
    final PowerMaxAct activity;
    
    ActivityDismissListener(PowerMaxAct activity) {
        this.activity = activity;
    }
    
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
