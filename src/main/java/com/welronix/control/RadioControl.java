package com.welronix.control;

import android.content.Context;
import android.os.Build;

/**
 * The static state fields are set by the LegacyBluetoothRadio or BluetoothRadio constructor,
 * whichever succeeds. Until one is created they keep Java defaults (null and 0).
 */
public class RadioControl {
	
	public static String stateAction;
	public static String stateExtra;

	public static int stateUnknown;
	public static int stateOff;
	public static int stateTurningOn;
	public static int stateOn;	
	public static int stateTurningOff;

	private final Radio radio;

	public RadioControl(final Context context) {
		final Context appContext = context.getApplicationContext();
		final NullRadio nullRadio = new NullRadio();
		Radio realRadio;

		try {
			// On failure it falls back to BluetoothRadio from API 5, which throws when there is no
			// adapter, and then to NullRadio.
			realRadio = new LegacyBluetoothRadio(appContext);
		} catch (final Exception e) {
			try {
				realRadio = ActivityLauncher.getSdkVersion() >= Build.VERSION_CODES.ECLAIR ? new BluetoothRadio() : nullRadio;
			} catch (final Exception f) {
				realRadio = new NullRadio();
			}
		}

		this.radio = realRadio;
	}
	
	public int getRadioState() {
		return this.radio.getRadioState();
	}

	public boolean setRadioEnabled(final boolean enabled) {
		return this.radio.setRadioEnabled(enabled);
	}

	public boolean isProfileConnected() {
		return this.radio.isProfileConnected();
	}
}
