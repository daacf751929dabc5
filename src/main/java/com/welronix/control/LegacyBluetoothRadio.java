package com.welronix.control;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The pre-API 5 bluetooth service, reached through Context.getSystemService("bluetooth") by
 * reflection. The constructor throws when that service or any of its members is missing, as on
 * later platforms, so RadioControl falls back to BluetoothRadio.
 */
class LegacyBluetoothRadio implements Radio {

	private final Object service;

	private final Method getStateMethod;

	private final Method enableMethod;

	private final Method disableMethod;

	public LegacyBluetoothRadio(final Context context) {
		this.service = context.getSystemService("bluetooth");
		if (this.service == null) {
			throw new UnsupportedOperationException("No bluetooth service");
		}
		try {
			final Class<?> cls = this.service.getClass();
			this.getStateMethod = cls.getMethod("getBluetoothState");
			this.enableMethod = cls.getMethod("enable");
			this.disableMethod = cls.getMethod("disable");
			final Class<?> intents = Class.forName("android.bluetooth.BluetoothIntent");
			final int off = cls.getField("BLUETOOTH_STATE_OFF").getInt(null);
			final int turningOn = cls.getField("BLUETOOTH_STATE_TURNING_ON").getInt(null);
			final int on = cls.getField("BLUETOOTH_STATE_ON").getInt(null);
			final int turningOff = cls.getField("BLUETOOTH_STATE_TURNING_OFF").getInt(null);
			final String action = (String) intents.getField("BLUETOOTH_STATE_CHANGED_ACTION").get(null);
			final String extra = (String) intents.getField("BLUETOOTH_STATE").get(null);
			// Published only once every lookup succeeded, with -1 meaning unknown.
			RadioControl.stateUnknown = -1;
			RadioControl.stateOff = off;
			RadioControl.stateTurningOn = turningOn;
			RadioControl.stateOn = on;
			RadioControl.stateTurningOff = turningOff;
			RadioControl.stateAction = action;
			RadioControl.stateExtra = extra;
		} catch (final Exception e) {
			throw new UnsupportedOperationException("No usable bluetooth service", e);
		}
	}

	@Override
	public int getRadioState() {
		int state = RadioControl.stateUnknown;
		try {
			state = (Integer) this.getStateMethod.invoke(this.service);
		} catch (final Exception e) {
		}
		return state;
	}

	@Override
	public boolean setRadioEnabled(final boolean enabled) {
		boolean result = false;
		try {
			result = (Boolean) (enabled ? this.enableMethod : this.disableMethod).invoke(this.service);
		} catch (final Exception e) {
		}
		return result;
	}

	@Override
	public boolean isProfileConnected() {
		boolean connected = false;
		try {
			// Any open ACL link counts as a connected device; a failed lookup reads as none.
			final String[] links = (String[]) this.service.getClass().getMethod("listAclConnections").invoke(this.service);
			connected = (links != null) && (links.length > 0);
		} catch (final Exception e) {
		}
		return connected;
	}
}
