/*
 * Only dismisses the dialog, whatever button was pressed; the held history list is left untouched.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final HistoryList list;

    DismissListener(final HistoryList list) {
        this.list = list;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }

}
