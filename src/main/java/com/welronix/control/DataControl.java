/*
 * Common contract for mobile-data switches; setEnabled returns whether the switch request was
 * carried out.
 */
package com.welronix.control;

interface DataControl {

	boolean isEnabled();

	boolean setEnabled(boolean wantData);	
}
