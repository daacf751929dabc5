package com.welronix.control;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reaches the vendor "wimax" service by reflection. On devices without it the state is UNKNOWN
 * and toggle does nothing.
 */
public class WimaxControl {

	private final Object service;

	private Method getStateMethod;

	private Method setEnabledMethod;

	public WimaxControl(final Context context) {
		this.service = context.getApplicationContext().getSystemService("wimax");
		if (this.service != null) {
			try {
				this.getStateMethod = this.service.getClass().getMethod("getWimaxState");
				this.setEnabledMethod = this.service.getClass().getMethod("setWimaxEnabled", boolean.class);
			} catch (final Exception e) {
				this.getStateMethod = null;
				this.setEnabledMethod = null;
			}
		}
	}

	public WimaxState getState() {
		WimaxState state = WimaxState.UNKNOWN;
		try {
			final int value = (Integer) this.getStateMethod.invoke(this.service);
			if ((value >= 0) && (value < WimaxState.UNKNOWN.ordinal())) {
				state = WimaxState.values()[value];
			}
		} catch (final Exception e) {
		}
		return state;
	}

	/**
	 * Turns a radio that is off or turning off on, and any other known state off.
	 */
	public void toggle() {
		final WimaxState state = this.getState();
		if (state != WimaxState.UNKNOWN) {
			try {
				this.setEnabledMethod.invoke(this.service, state == WimaxState.OFF || state == WimaxState.TURNING_OFF);
			} catch (final Exception e) {
			}
		}
	}
}
