/*
 * Any button of this dialog hands the activity to StoreLauncher.checkPurchase. The button pressed
 * is not examined, and the dialog is not dismissed here.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    ConfirmListener(PowerMaxAct activity) {
        this.activity = activity;
    }
    
    @Override public void onClick(DialogInterface dialog, int which) {
        StoreLauncher.checkPurchase(activity);                        
    }
}
