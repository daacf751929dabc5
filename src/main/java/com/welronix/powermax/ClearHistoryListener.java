/*
 * Handles the confirm-clear dialog on the history list: a positive answer deletes the stored
 * history and reopens the list so it shows empty. Other buttons do nothing.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

class ClearHistoryListener implements DialogInterface.OnClickListener {
    final HistoryList list;

    ClearHistoryListener(final HistoryList list) {
        this.list = list;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HistoryDatabase.deleteHistoryDatabase(list);
            list.finish();
            list.startActivity(list.getIntent());
        }
    }
}
