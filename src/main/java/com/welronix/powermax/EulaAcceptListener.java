/*
 * Records licence acceptance when the dialog's accept button is pressed, then notifies the
 * activity if it implements EulaAcceptCallback.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class EulaAcceptListener implements DialogInterface.OnClickListener {

    private final SharedPreferences preferences;
    private final Activity activity;

    EulaAcceptListener(final SharedPreferences preferences, final Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Stored first, so isAccepted already returns true inside onAccepted; activities without
        // the callback just stay open.
        EulaHelper.storeAcceptance(preferences);
        if (activity instanceof EulaAcceptCallback) {
            ((EulaAcceptCallback) activity).onAccepted();
        }
    }
}
