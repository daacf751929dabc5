package com.welronix.powermax;

/**
 * Until setValue runs, isSet is false and getValue returns 0; a stored 0 still counts as set.
 */
public class StatValue {
	/** Value representing a saved drain rate measurement */
	private double value = 0;
	/** Indicates if a value has been set */
	private transient boolean hasValue = false;
	
	public double getValue() {
		return value;
	}
	public boolean isSet() {
		return hasValue;
	}
	public void setValue(double value) {
		this.value = value;
		hasValue = true;
	}
}
