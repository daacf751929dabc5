/*
 * Handles a choice about updating. Positive reports the published version stored in "pubversion"
 * (empty if none) through StoreLauncher.reportUpdate, negative turns the update nag off, and any
 * other button only closes the dialog.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

class UpdateChoiceListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    
    UpdateChoiceListener(PowerMaxAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (DialogInterface.BUTTON_POSITIVE == which) {
            String pubver = activity.prefs.getString("pubversion", "");
            StoreLauncher.reportUpdate(activity, pubver);
        }
        if (DialogInterface.BUTTON_NEGATIVE == which) {
            activity.settings.setUpdateNag(false);
        }
    }
}
