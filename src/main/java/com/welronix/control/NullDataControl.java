/*
 * Fallback control that always reports data off and treats every switch request as done.
 */
package com.welronix.control;

class NullDataControl implements DataControl {

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean setEnabled(final boolean wantData) {
		return true;
	}
}
