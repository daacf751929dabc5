package com.welronix.powermax;

/**
 * Unchecked: no improvement can be computed. The flags tell whether the normal and the life stats
 * were set, and whether the stats gave no gain.
 */
public class ModeException extends RuntimeException {

	public ModeException(boolean normalSet, boolean lifeSet, boolean noGain) {
		super("normal=" + normalSet + " life=" + lifeSet + " nogain=" + noGain);
	}
}
