/*
 * Starts BootService through an explicit component built from this package name and the service
 * class; the received intent is not read, so any broadcast delivered here starts it.
 */
package com.welronix.powermax;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent unused) {
        final ComponentName serviceComponent = new ComponentName(
            context.getPackageName(),
            BootService.class.getName());
        context.startService(new Intent().setComponent(serviceComponent));
    }
}
