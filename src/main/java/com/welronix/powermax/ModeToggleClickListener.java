package com.welronix.powermax;

import android.provider.Settings;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;

/**
 * Toggles the current power mode of the service being hosted
 */
/* default */ class ModeToggleClickListener implements View.OnClickListener {

	final ModeController controller;

	ModeToggleClickListener(ModeController modeController) {
		controller = modeController;
	}

	@Override
	public void onClick(View v) {
		// airplane mode, show a message to the user explaining they can't; no soup for you!
		try {
			// If the airplane setting can't be read, the toggle goes ahead.
			if (ActivityLauncher.isAirplaneModeOn(controller.context)) {
				controller.notifier.showAirplaneToast();
				return;
			}
		} catch (Settings.SettingNotFoundException snfe) {
		}
		
		// is a toggle in progress?
		if (controller.notifier.isChanging()) {
			FlurryAgent.onError("ModeChange", "Concurrent Change Request" , "x");
		}
		else {
			// Reloads selector and lastSelector before either branch reads them.
			controller.loadSelector();
			// if we are in normal mode then we go to lifeline mode
			if (controller.getMode() == PowerState.Normal) {	
				if (controller.notifier.hasAccess()) {
					// false asks performModeChange to apply the selector; the last argument goes
					// to onProgress.
					new ModeChangeTask(controller, R.array.turnontext, R.raw.modechangeon, (controller.selector.affectsMobileData(new SettingsPrefs(controller.prefs)) ? -1 : 1))
						.execute(new Boolean[]{false});
				} 
				else {
					FlurryAgent.logEvent("AppBadLicense");
					controller.notifier.showLicenseScreen();
				}
			// else restore normal settings
			} else {
				// true asks performModeChange to restore lastSelector.
				new ModeChangeTask(controller, R.array.turnofftext, R.raw.modechangeoff, (controller.lastSelector.affectsMobileData(new SettingsPrefs(controller.prefs)) ? -1 : 5))
						.execute(new Boolean[]{true});
			}
		}
	}
}
