/*
 * Background task that sets WiMAX and mobile data to the opposite of its first argument, then
 * clears the screen's changing flag. onPreExecute requests a data widget update before
 * doInBackground runs, while context is still set; doInBackground then drops both references.
 */
package com.welronix.powermax;

import android.content.Context;
import android.os.AsyncTask;

import com.welronix.control.MobileDataSwitch;
import com.welronix.control.WimaxState;
import com.welronix.control.WimaxControl;

class SettingsToggleTask extends AsyncTask<Boolean, Object, Boolean> {

    private Context context;
    private StatusNotifier screen;

    protected Boolean doInBackground(Boolean... sets) {

        WimaxControl wManager = new WimaxControl(context);
        WimaxState wState = wManager.getState();
        boolean isEnabled = (wState == WimaxState.ON || wState == WimaxState.TURNING_ON);
        // Toggles only when the state equals sets[0]: with true, an on or turning-on radio is
        // switched off and an off one is left alone.
        if (sets[0] == isEnabled)
            wManager.toggle();

        MobileDataSwitch cManager = new MobileDataSwitch(context);
        boolean cEnabled = cManager.isDataEnabled();
        if (sets[0] == cEnabled)
            cManager.setDataEnabled(!cEnabled);

        screen.setChanging(false);
        screen = null;
        context = null;
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DataWidgetApp.requestUpdate(context, true);
    }

    public SettingsToggleTask(Context context, StatusNotifier screen) {
        this.context = context;
        this.screen = screen;
    }
}
