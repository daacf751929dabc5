/*
 * Wraps the default BluetoothAdapter as a Radio: the constructor fails with
 * UnsupportedOperationException when there is no adapter, and otherwise copies the adapter's state
 * constants and broadcast names into RadioControl's static fields. Each query or switch call
 * catches any exception and returns a fallback (stateUnknown or false), so callers never see
 * adapter failures.
 */
package com.welronix.control;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.ECLAIR)
class BluetoothRadio implements Radio {

	private final BluetoothAdapter adapter;

	public BluetoothRadio() {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		if (this.adapter == null) {
			throw new UnsupportedOperationException("No default bluetooth adapter");
		}
		// RadioControl's statics keep Java defaults until some radio constructor reaches this
		// point; -1 serves as the unknown marker.
		RadioControl.stateUnknown = -1;
		RadioControl.stateOff = BluetoothAdapter.STATE_OFF;
		RadioControl.stateTurningOn = BluetoothAdapter.STATE_TURNING_ON;
		RadioControl.stateOn = BluetoothAdapter.STATE_ON;
		RadioControl.stateTurningOff = BluetoothAdapter.STATE_TURNING_OFF;
		RadioControl.stateAction = BluetoothAdapter.ACTION_STATE_CHANGED;
		RadioControl.stateExtra = BluetoothAdapter.EXTRA_STATE;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public int getRadioState() {
		int state = RadioControl.stateUnknown;
		try {
			// getState may throw, and the catch then leaves stateUnknown as the result.
			state = this.adapter.getState();
		} catch (final Exception e) {
		}
		return state;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean setRadioEnabled(final boolean enabled) {
		boolean result = false;
		try {
			// The result is whatever enable() or disable() reports, so false covers both a refused
			// request and an exception.
			result = enabled ? this.adapter.enable() : this.adapter.disable();
		} catch (final Exception e) {
		}
		return result;
	}

	@Override
	public boolean isProfileConnected() {
		boolean connected = false;
		try {
			// getProfileConnectionState is looked up by reflection; where the method does not
			// exist the lookup throws and the result stays false.
			final Method method = this.adapter.getClass().getMethod("getProfileConnectionState", int.class);
			// Connected means the headset profile is in any state other than disconnected, so
			// connecting and disconnecting both count.
			connected = (Integer) method.invoke(this.adapter, BluetoothProfile.HEADSET) != BluetoothProfile.STATE_DISCONNECTED;
		} catch (final Exception e) {
		}
		return connected;
	}
}
