/*
 * Any button of a dialog this listener is attached to simply closes it. The activity reference it
 * holds plays no part in the click.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

/**
 * Listener to just dismiss the current dialog.
 */
class ActivityDismissListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    ActivityDismissListener(PowerMaxAct activity) {
        this.activity = activity;
    }
    
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
