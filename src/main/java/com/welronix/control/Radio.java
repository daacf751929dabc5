/*
 * Contract that RadioControl forwards to: read the radio state, switch the radio, and check for a
 * connected profile.
 */
package com.welronix.control;

interface Radio {

	int getRadioState();

	boolean setRadioEnabled(final boolean enabled);
	
	boolean isProfileConnected();

}
