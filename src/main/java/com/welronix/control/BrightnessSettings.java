/*
 * Holds screen brightness, brightness mode and dim-screen values. readSettings loads them from
 * Settings.System, and writeSettings stores them back and applies the brightness to the bound
 * activity's window. The resolver and activity are transient, so after deserialization bind must
 * be called before readSettings, writeSettings or applyOnUiThread. Setters only change fields;
 * nothing is stored until writeSettings runs, normally by way of applyOnUiThread posting a
 * BrightnessApplier.
 */
package com.welronix.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.Serializable;

public final class BrightnessSettings implements Serializable {

	/**
	 * A Settings.System mode value, or -1 after readSettings when no mode is stored.
	 */
	private int brightnessMode;

	private int brightness;

	private boolean autoBrightness;

	private boolean dimScreen;

	private transient ContentResolver resolver;

	private transient Activity activity;

	public BrightnessSettings(final ContentResolver resolver, final Activity activity) {
		this.bind(resolver, activity);
	}

	public int getBrightnessMode() {
		return this.brightnessMode;
	}

	public int getBrightness() {
		return this.brightness;
	}

	public void setBrightness(final int value) {
		// Values outside 18..255 are ignored without notice; for example, 10 leaves the old
		// brightness in place.
		if ((value >= 18) && (value <= 255)) {
			this.brightness = value;
		}
	}

	public void setAutoBrightness(final boolean value) {
		this.autoBrightness = value;
		// Keeps brightnessMode in step with the flag, so writeSettings stores the matching mode.
		this.brightnessMode = value ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
	}

	public void setDimScreen(final boolean flag) {
		this.dimScreen = flag;
	}

	public void readSettings() {
		final ContentResolver resolver = this.resolver;
		// A missing brightness setting reads as 0.
		this.brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
		// -1 marks a missing mode setting, and writeSettings writes it as manual (0).
		this.brightnessMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
		// Dim screen is on only when the stored string is exactly "1"; a missing value or any
		// other value means off.
		this.dimScreen = "1".equals(Settings.System.getString(resolver, Settings.System.DIM_SCREEN));

		this.autoBrightness = this.brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
	}

	/**
	 * Changes window attributes, so it is reached through applyOnUiThread and BrightnessApplier.
	 */
	final void writeSettings() {
		final ContentResolver resolver = this.resolver;
		boolean result = true;

		final int brightnessMode = this.brightnessMode == -1 ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
				: this.brightnessMode;
		// The three writes are combined with &=, so one failed put skips the window update below,
		// while earlier puts stay stored.
		result &= Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
		result &= Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, this.brightness);
		result &= Settings.System.putString(resolver, Settings.System.DIM_SCREEN, this.dimScreen ? "1" : "0");

		if (result) {
			final WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
			// Window brightness takes a value from 0 to 1, so 255 becomes 1.0 and 128 becomes
			// about 0.5.
			params.screenBrightness = this.brightness / 255f;
			// The window only picks up the changed params once they are passed back through
			// setAttributes.
			this.activity.getWindow().setAttributes(params);
		}
	}

	public void applyOnUiThread() {
		this.activity.runOnUiThread(new BrightnessApplier(this));
	}

	public void bind(final ContentResolver resolver, final Activity activity) {
		this.resolver = resolver;
		this.activity = activity;
	}
}
