/*
 * Finishes the activity when the licence dialog's refuse button is pressed, so the screen closes
 * without acceptance being stored.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.DialogInterface;

class EulaRefuseListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    EulaRefuseListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        EulaHelper.finishActivity(activity);
    }
}
