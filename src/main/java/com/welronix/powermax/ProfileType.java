/*
 * Four profile kinds. PowerProfile stores and parses them by constant name.
 */
package com.welronix.powermax;

public enum ProfileType {

	MAX,
	STD,
	MIN,
	CUSTOM	
}
