/*
 * Radio with no device behind it: the state is always stateUnknown, and every other call returns
 * false.
 */
package com.welronix.control;

class NullRadio implements Radio {

	@Override
	public int getRadioState() {
		return RadioControl.stateUnknown;
	}

	@Override
	public boolean setRadioEnabled(final boolean enabled) {
		return false;
	}
	
	@Override
	public boolean isProfileConnected() {
		return false;
	}
}
