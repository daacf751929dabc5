package com.welronix.control;

/**
 * States of the 4G WiMAX radio, in the order of its service's state numbers (disabling, disabled,
 * enabling, enabled); anything else is UNKNOWN.
 */
public enum WimaxState {
	TURNING_OFF, OFF, TURNING_ON, ON, UNKNOWN
}
