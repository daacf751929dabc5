package com.welronix.powermax;

import android.content.DialogInterface;

/**
 * Dismisses the dialog on any button. The stored activity is not touched when clicking.
 */
class ProbeDismissListener implements
        DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    ProbeDismissListener(PowerMaxAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();        
    }
}
