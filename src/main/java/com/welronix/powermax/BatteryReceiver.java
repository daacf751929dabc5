package com.welronix.powermax;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for battery information
 */
class BatteryReceiver extends BroadcastReceiver {
	final BootService service;

	BatteryReceiver(BootService service) {
		this.service = service;		
	}
	
	@SuppressLint("Wakelock")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ignores every action except ACTION_BATTERY_CHANGED.
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
			return;
		// State of the battery
		final BatteryState batt = new BatteryState(intent, (service.settings.isPhoneMode()) ? 1 : 0);

		final SettingsPrefs noteSettings = service.settings.getNoteSettings();
		final AutoSettings autoSettings = new AutoSettings(service.prefs);

		final boolean airplaneModeOn = BootService.isAirplaneModeOn(context);
		if (batt.plugType != 0 && batt.plugged == 0)
			service.cancelForeground();
		// Float.compare > 0 means strictly above 95.0, so exactly 95% does not trigger. If the
		// launch fails, both auto options are turned off.
		if (batt.plugType != 0 && batt.plugged == 1
				&& !service.settings.isChanging() && !airplaneModeOn
				&& ((autoSettings.isAutoPlugged() 
						|| (Float.compare(batt.levelPercent, 95.0f) > 0 
						&& autoSettings.isAutoFullLevel())))) {
			if (!BootService.launchWidgetIntent(context, true, 20)) {
				autoSettings.setAutoPlugged(false);
				autoSettings.setAutoFullLevel(false);
			}
		}
		if (batt.plugType == 0 && batt.plugged == 0
				&& !service.settings.isChanging())
		{
			// Only show warning if more than 2 minutes have passed since 
			// the app started up
			long elapsed;
			try {
				// A missing key defaults to 0, which makes the elapsed time the whole clock value,
				// far over 2 minutes.
				elapsed = System.currentTimeMillis() - service.prefs.getLong("startstamp", 0l);
			} catch (ClassCastException e) {
				// The stored value has the wrong type: treat it as long elapsed
				// and erase the "startstamp" key
				elapsed = 240000l;
				service.prefs.edit().remove("startstamp").commit();
			}
			final boolean startupDelayPassed = (elapsed > 120000l);
			if (autoSettings.isBelowThreshold(batt.levelPercent) && !airplaneModeOn) {
				if (service.getNoteState()) {
					service.cancelNotification();
					service.setNoteState(false);
				}
				if (startupDelayPassed) {
					// If the launch fails, the threshold is turned off.
					if(!BootService.launchWidgetIntent(context, false, 22)) {
						autoSettings.setThreshold(false, 0.0f);
					}
				} else {
					// Within the first 2 minutes, only a notification is posted.
					service.notifyStatus(0, ActivationCause.AUTOACTSOONLOW);
					service.setNoteState(true);
				}
			} else if (autoSettings.isNearThreshold(batt.levelPercent)
					|| (noteSettings.getSbarNote() && noteSettings.isBelowThreshold(batt.levelPercent)))
			{
				// The percentage is truncated, so 14.8 becomes 14.
				service.notifyStatus((int)(batt.levelPercent), ActivationCause.BATTLOW);
				service.setNoteState(true);
			}
		}
		// Any plug type clears a notification that is showing.
		if (service.getNoteState() && batt.plugType != 0) {
			service.cancelNotification();
			service.setNoteState(false);
		}
		
		// Only check battery stats every 2 minutes
		// lastCheck is updated only when the thread runs, so it runs at most every 2 minutes.
		if ((System.currentTimeMillis() - service.lastCheck) > 120000l) {
			service.lastCheck = System.currentTimeMillis();
			new BatteryInfoThread(this, batt).start();
		}
			
	}

}
