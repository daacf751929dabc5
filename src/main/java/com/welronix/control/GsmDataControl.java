/*
 * Reads and sets mobile data through GsmSettings, where state 1 means on and 0 means off. Any
 * exception from GsmSettings is swallowed and gives false from both methods.
 */
package com.welronix.control;

import android.content.ContentResolver;
import android.util.Log;

class GsmDataControl implements DataControl {
	
	private final GsmSettings settings;

	@Override
	public boolean isEnabled() {
		// -1 stays in place when getState throws, and it reads as disabled.
		int state = -1;
		try {
			state = this.settings.getState();
		} catch (final Exception e) {
		}
		return state == 1;
	}
	
	@Override
	public boolean setEnabled(final boolean wantData) {
		boolean result = false;
		try {
			result = this.settings.setState(wantData ? 1 : 0);
		} catch (final Exception e) {
		}

		return result;
	}
	
	public GsmDataControl(final ContentResolver resolver) {
		this.settings = new GsmSettings(resolver);			
		Log.i("WELRONIX", "GSM CONTROL");
	}
}
