package com.welronix.powermax;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * Provides a rolling average capability for the purpose of offering an adaptive 
 * estimation of the effect of PowerMax
 *
 */
public class RollingAverage implements Serializable {
	private double total;
	private final int period; // in samples
	/**
	 * Records timestamp and value pairs as well as a counter for the total
	 */
	private final LinkedList samples = new LinkedList();
	/**
	 * Creates the average object with a period of the specified length
	 */
	public RollingAverage(int period) {
		// The assert runs only when assertions are enabled; otherwise a period of 0 is accepted.
		assert period > 0 : "Period must be a positive integer";
		this.period = period;
	}
	/**
	 * Add the sample to the set used by this average
	 * @param sampleValue The value to store
	 * @param sampleTimestamp The time of the sample
	 * @param sampleFlags Flags kept with the sample
	 */
	public void addSample(double sampleValue, long sampleTimestamp, byte sampleFlags) {
		// We will fill the queue with new samples until the total is reached, then we can just
		// insert new samples
		total += sampleValue;
		samples.addLast(new Sample(sampleValue, sampleTimestamp, sampleFlags));
		
		// adding new samples until the first time we are taking more than period samples
		if (samples.size() > period) {
			// first here will remove the ends of the list and shift it over
			Sample removed = (Sample)samples.removeFirst();
			// Example with period 3: after 2, 4 and 6 the total is 12 and the average 4; adding 8
			// drops 2, giving total 18 and average 6.
			total -= removed.value;
		}
	}
	/**
	 * Computes the average of the values supplied by the samples
	 * @return 0 if empty, otherwise the mean of the values
	 */
	public double average() {
		// Timestamps and flags play no part in the mean.
		return samples.isEmpty() ? 0 : (total / samples.size());
	}

	public Integer getSampleCount() {
		return samples.size();
	}

}
