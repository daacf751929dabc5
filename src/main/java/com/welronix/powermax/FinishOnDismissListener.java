/*
 * Finishes the AdvSettingsActivity given at construction whenever the dialog this is attached to
 * is dismissed, by any route.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final AdvSettingsActivity activity;

    FinishOnDismissListener(AdvSettingsActivity advSettingsActivity) {
        super();
        this.activity = advSettingsActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
