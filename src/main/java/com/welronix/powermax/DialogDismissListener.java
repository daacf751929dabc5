/*
 * Closes the dialog on any button. The SelectorScreen it is built with is stored, but the click
 * does not use it.
 */
package com.welronix.powermax;

import android.content.DialogInterface;

/**
 * Listener to just dismiss the current dialog.
 */
class DialogDismissListener implements DialogInterface.OnClickListener {
    final SelectorScreen owner;
    
    DialogDismissListener(SelectorScreen owner) {
        this.owner = owner;        
    }
    
    @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
