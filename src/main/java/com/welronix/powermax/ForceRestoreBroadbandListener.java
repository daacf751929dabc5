/*
 * Turns mobile data back on through MobileDataSwitch, logs a "forceRestoreBroadband" analytics
 * event, shows the fix3Gcomplete toast for a long duration and closes the dialog.
 */
package com.welronix.powermax;

import android.content.DialogInterface;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.welronix.control.MobileDataSwitch;

class ForceRestoreBroadbandListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    ForceRestoreBroadbandListener(PowerMaxAct activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button pressed is not checked, so any button this listener is attached to switches
        // data on.
        new MobileDataSwitch(activity).setDataEnabled(true);
        FlurryAgent.logEvent("forceRestoreBroadband");
        Toast toast = StatusNotifier.makeToast(
            activity, R.string.fix3Gcomplete, Toast.LENGTH_LONG);            
        toast.show();
        toast.show();
        dialog.dismiss();
    }
}
