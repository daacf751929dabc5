/*
 * Answers the automatic-threshold offer by passing AutoSettings.setThreshold whether the positive
 * button was pressed, together with the value 40. It then closes the dialog and runs the
 * activity's permission check, so that check follows whichever choice was made.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

class AutoThresholdOfferListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    AutoThresholdOfferListener(PowerMaxAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
        AutoSettings settings = new AutoSettings(activity.prefs);
        settings.setThreshold(accepted, 40);
        dialog.dismiss();
        activity.checkPermissions();
    }
}
