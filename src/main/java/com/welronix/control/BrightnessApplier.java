/*
 * Runnable that calls writeSettings on its BrightnessSettings, so that applyOnUiThread can post
 * the write to the activity's UI thread.
 */
package com.welronix.control;

class BrightnessApplier implements Runnable {

	final BrightnessSettings owner;

	BrightnessApplier(final BrightnessSettings owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.writeSettings();
	}

}
