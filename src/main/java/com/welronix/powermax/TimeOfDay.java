package com.welronix.powermax;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

/**
 * Utility class to make dealing with time-of-day
 *  operations easier
 */
final class TimeOfDay {
	/** The hour that this time represents */
	public final int hour;
	/** The minute this time represents */
	public final int minute;

	/** Create a new TimeOfDay with the specified, explicit time */
	public TimeOfDay(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
	}
	
	/**
	 * Create a new TimeOfDay from the stored minutes of day
	 * @param prefs Application's global preferences
	 */
	public TimeOfDay(SharedPreferences prefs) {
		// Abs used on times to normalize negative => off value
		long timeofday = Math.abs(prefs.getLong("atim", 0));
		// The absolute value keeps the time of an off entry: -450 and 450 both give 07:30, and an
		// absent key gives 00:00. The cast comes before the integer division.
		hour = (int)timeofday / 60;
		// minute is the remainder, e.g. 450 - 7*60 = 30.
		minute = (int)(timeofday - hour * 60);
	}
	
	/**
	 * Getter for the time of day formatted as the amount of total minutes
	 *  elapsed since the last midnight.
	 * @return The total minutes since the last midnight occurred
	 */
	public long toMinutes() {
		return hour * 60 + minute;
	}
	
	/**
	 * Calculates and returns the number of milliseconds of the next moment
	 *  that will match {@link TimeOfDay#hour} to the hour and
	 *  {@link TimeOfDay#minute} to the minute.
	 *  
	 * @return The number of milliseconds of the next moment, today or tomorrow, with this
	 *  TimeOfDay's matching hour and minute.
	 */
	public long getTriggerMillis() {
		// Seconds and milliseconds stay as of now; a time already past today moves to tomorrow.
		Calendar now = Calendar.getInstance();
		Calendar timestamp = (Calendar)now.clone();
			timestamp.set(Calendar.HOUR_OF_DAY, hour);
			timestamp.set(Calendar.MINUTE, minute);
		if (timestamp.before(now)) {
			timestamp.add(Calendar.DAY_OF_MONTH, 1);
		}
		return timestamp.getTimeInMillis();
	}
	
	@Override
	public String toString() {
		// Locale.US keeps the digits ASCII whatever the device locale.
		return (hour >= 0) ?
					(String.format(Locale.US, "%02d", hour)).concat(":")
							.concat(String.format(Locale.US, "%02d", minute)) : "--:--";
	}
}
