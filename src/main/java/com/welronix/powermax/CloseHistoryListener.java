/*
 * Closes the dialog and the history list for any button, then asks ActivityLauncher to play the
 * appear and disappear animations for the transition.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

import com.welronix.control.ActivityLauncher;

class CloseHistoryListener implements DialogInterface.OnClickListener {
    final HistoryList list;

    CloseHistoryListener(final HistoryList list) {
        this.list = list;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        list.finish();
        ActivityLauncher.setTransition(list, R.anim.appear, R.anim.disappear);
    }
}
