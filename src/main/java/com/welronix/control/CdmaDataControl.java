/*
 * Switches mobile data through the hidden ITelephony interface, reached by reflection from the
 * TelephonyManager, and reads the state from getDataState. setEnabled acts only when the wanted
 * state differs from the current one. It reports success when the call is invoked without an
 * exception, not when the connection has actually changed.
 */
package com.welronix.control;

import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

class CdmaDataControl implements DataControl {
	
	private final TelephonyManager telephony;	

	@Override
	public boolean isEnabled() {
		// Only DATA_CONNECTED counts as enabled, so connecting or suspended read as disabled.
		return (this.telephony.getDataState() == TelephonyManager.DATA_CONNECTED);				
	}
	
	@Override
	public boolean setEnabled(final boolean wantData) {

		boolean result = false;
		final boolean hasData = this.isEnabled();
		if (wantData != hasData) {
			try {
				// getITelephony is not public on TelephonyManager, so it is fetched with
				// getDeclaredMethod and made accessible.
				final Method getITelephony = Class.forName(this.telephony.getClass().getName())
						.getDeclaredMethod("getITelephony");
				getITelephony.setAccessible(true);
				final Object iTelephony = getITelephony.invoke(this.telephony);
				final Method switcher = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod(
						hasData ? "disableDataConnectivity" : "enableDataConnectivity");
				switcher.setAccessible(true);
				switcher.invoke(iTelephony);
				result = true;
			} catch (final Exception e) {
			}
		} else {
			// mark it as done, the data state is already the wanted one
			result = true;
		}
		
		return result;
	}
	
	public CdmaDataControl(final TelephonyManager telephony) {
		this.telephony = telephony;
		Log.i("WELRONIX", "CDMA CONTROL");
	}
	
}
