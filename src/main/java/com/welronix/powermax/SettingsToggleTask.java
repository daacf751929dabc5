package com.welronix.powermax;

import android.content.Context;
import android.os.AsyncTask;

import com.welronix.control.ConnectionToggle;
import com.welronix.control.RadioState;
import com.welronix.control.RadioToggle;

/**
 * Flips the radio and connection states off the UI thread, then clears the changing flag.
 */
class SettingsToggleTask extends AsyncTask<Boolean, Object, Boolean> {

    private Context context;
    private StatusNotifier screen;

    protected Boolean doInBackground(Boolean... sets) {

        RadioToggle wManager = new RadioToggle(context);
        RadioState wState = wManager.getState();
        boolean isEnabled = (wState == RadioState.ON || wState == RadioState.TURNING_ON);
        // Toggles when the current state equals sets[0]. Passing true turns a radio that is on
        // off, and false turns one that is off on.
        if (sets[0] == isEnabled)
            wManager.toggle();

        ConnectionToggle cManager = new ConnectionToggle(context);
        boolean cEnabled = cManager.isEnabled();
        if (sets[0] == cEnabled)
            cManager.setEnabled(!cEnabled);

        screen.setChanging(false);
        // References are dropped so the task does not keep the screen and context alive.
        screen = null;
        context = null;
        return true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, while context is still set.
        DataWidgetApp.requestUpdate(context, true);
    }

    public SettingsToggleTask(Context context, StatusNotifier screen) {
        this.context = context;
        this.screen = screen;
    }
}
