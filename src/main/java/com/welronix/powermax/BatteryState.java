package com.welronix.powermax;

import android.content.Intent;
import android.os.BatteryManager;

import java.io.Serializable;

/**
 * Terse representation of the battery state.
 */
public final class BatteryState implements Serializable {
	
	/** Current battery level as percentage from 0-100.00 */
	public final float levelPercent;
	/** UNKNOWN, CHARGING, DISCHARGING, NOT_CHARGING, FULL */
	public final int status;
	/** Mode flag given by the caller: 1 in phone mode, 0 otherwise, -1 unknown */
	public final int plugged;
	/** Plug type read from the intent, not serialized */
	public final transient int plugType;
	/** Time the state was captured */
	public final long timestamp;
	/** Good, Dead, Overheat, Overvolt, NOT Good, Unspecified Failure */
	public final int health;
	/** Shows what type the battery is, as a String, per the API docs */
	public final String technology;
	
	/** Default state used when no intent can be parsed */
	public BatteryState() {
		// -1 marks unknown level, status, plugged and health; plugType is 0.
		this.timestamp = System.currentTimeMillis();
		this.levelPercent = -1;
		this.status = -1;
		this.plugType = 0;
		this.plugged = -1;
		this.health = -1;
		this.technology = "";
	}
	
	/**
	 * Given an Intent and the caller's mode flag, generate a new BatteryState
	 * @param intent to hold state of
	 * @param plugged 1 in phone mode, 0 otherwise, -1 unknown
	 */
	public BatteryState(Intent intent, int plugged) {
		// First try to parse the intent
		//  if we can successfully do it, then create the object
		//  otherwise, use a default basic version
		BatteryState basic;
		try {
			basic = new BatteryState(intent);
		} catch (Exception e) {
			// Any parse failure, including a null intent, falls back to the unknown state but
			// still keeps the caller's plugged value.
			basic = new BatteryState();
		}
		// Use temp object to assign final fields
		plugType = basic.plugType;
		timestamp = basic.timestamp;
		levelPercent = basic.levelPercent;
		status = basic.status;
		health = basic.health;
		technology = basic.technology;
		// plugged comes from the caller, while plugType keeps the intent's own value.
		this.plugged = plugged;
	}
	
	/** Generate a new battery state without a plugged in value */
	private BatteryState(Intent intent) {
		this.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		this.timestamp = System.currentTimeMillis();
		// Float division: level 45 on scale 50 gives 90.0. A scale of 0 gives Infinity or NaN
		// instead of throwing.
		this.levelPercent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100f
				/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		this.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
		this.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
		String tech = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
		// An absent technology becomes "", so the field is never null.
		this.technology = (tech != null)? tech : "";
		this.plugged = -1;
	}
	
	/**
	 * Checks if the given state has the same level, status
	 *  and plugged value as this state.
	 *  
	 * @param state The other state to use for comparison
	 * @return True if the two states are similar
	 */
	public boolean isSimilarTo(BatteryState state) {
		// Timestamp, health, technology and plugType are ignored. Float.compare treats NaN as
		// equal to NaN.
		return ((state != null) && (Float.compare(this.levelPercent, state.levelPercent) == 0) &&
									(this.status == state.status) &&
									(this.plugged == state.plugged));
	}
}
