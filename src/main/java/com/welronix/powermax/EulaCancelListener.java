/*
 * Finishes the activity when the licence dialog is cancelled without a button, such as by the back
 * key, treating it like a refusal.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.DialogInterface;

class EulaCancelListener implements DialogInterface.OnCancelListener {

    private final Activity activity;

    EulaCancelListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        EulaHelper.finishActivity(activity);
    }
}
