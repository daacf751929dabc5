package com.welronix.powermax;

import android.view.View;
import android.widget.Toast;

/**
 * Tries to start the purchase and closes the license screen
 */
/* default */ class LicenseBuyClickListener implements View.OnClickListener {

	final LicenseScreen screen;

	/**
	 * Constructor
	 * @param licenseScreen LicenseScreen
	 */
	LicenseBuyClickListener(LicenseScreen licenseScreen) {
		screen = licenseScreen;
	}

	@Override
	public void onClick(View v) {

		// try the best method for buying
		if (!StoreLauncher.launchKeyApp(screen)) {
			// Shown only when launchKeyApp reports failure; the screen is still open as the
			// toast's context and closes afterwards.
			StatusNotifier.makeToast(screen,R.string.sorrybuybroke,Toast.LENGTH_LONG).show();
		}

		// either way, finish this activity
		screen.finish();
	}
}
