package com.welronix.powermax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent unused) {
        final SharedPreferences prefs = context.getSharedPreferences(
            "com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
        // Launches only out of phone mode, when no change is in progress, and when
        // isAirplaneModeOn reports false.
        if (!StatusNotifier.readPhoneMode(prefs)
                && !StatusNotifier.isChangingNow(prefs)
                && !BootService.isAirplaneModeOn(context)) {
            BootService.launchWidgetIntent(context, false, 20);
        }
    }
}
