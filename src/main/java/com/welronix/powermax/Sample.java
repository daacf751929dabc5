package com.welronix.powermax;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a sample in the rolling average
 *
 */
class Sample implements Serializable {
	private byte flags;
	
	// value, timestamp data
	// in case of similar values we need to differentiate between them, we'll timestamp it
	public final double value;
	public final long timestamp;
	/**
	 * Creates a new Sample entity
	 */
	public Sample(double value, long timestamp, byte flags) {
		this.value = value;
		this.timestamp = timestamp;
		this.flags = flags;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		boolean result = false;
		if (other instanceof Sample) {
			Sample castedObj = (Sample)other;
			// Flags are ignored, so samples differing only in flags are equal; Double.compare
			// treats NaN as equal to NaN and 0.0 as distinct from -0.0.
			if (Double.compare(castedObj.value, value) == 0 && castedObj.timestamp == timestamp) {
				result = true;
			}
		}
		
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int hashCode = 31 * 17 + (int)(timestamp ^ (timestamp >>> 32));
		long temp = Double.doubleToLongBits(value);
		return 31 * hashCode + (int)(temp ^ (temp >>> 32));
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Locale.US fixes the decimal point; a negative flags byte prints unsigned, so -1 shows as
		// FF.
		return String.format(Locale.US, "(%G @ %d ms,flags=%2X", value, timestamp, flags);
	}
}
