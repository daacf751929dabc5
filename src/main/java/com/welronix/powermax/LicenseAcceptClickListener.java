package com.welronix.powermax;

import android.view.View;

/**
 * Resets the settings to their defaults, shows an ad and returns to the main app
 */
/* default */ class LicenseAcceptClickListener implements View.OnClickListener {

	final LicenseScreen screen;

	/**
	 * Constructor
	 * @param licenseScreen LicenseScreen
	 */
	LicenseAcceptClickListener (LicenseScreen licenseScreen) {
		screen = licenseScreen;
	}

	@Override
	public void onClick(View v) {

		// reset everything to defaults
		new SettingsPrefs(screen.prefs).resetDefaults();
		// Both resets write to screen.prefs before the ad, which still gets the open screen as its
		// context.
		new AutoSettings(screen.prefs).resetAll();

		// and show an ad
		AdvertisingActivity.maybeShowAd(screen,true);

		// finish
		screen.finish();
	}
}
