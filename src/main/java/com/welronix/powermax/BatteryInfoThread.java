package com.welronix.powermax;

import android.os.Looper;

import com.welronix.control.ActivityLauncher;

/**
 * Thread does battery state processing
 */
class BatteryInfoThread extends Thread {
	final BatteryReceiver receiver;
	
	private final BatteryState batteryInfo;

	BatteryInfoThread(BatteryReceiver receiver, BatteryState batt)
	{
		this.receiver = receiver;
		this.batteryInfo = batt;
	}
	
	@Override
	public void run() {
		// Acquire the service's wakelock for the processing
		try {
			// If acquiring throws SecurityException, processing continues. The statistics check at
			// the end runs only while the lock is held.
			receiver.service.wakeLock.acquire();
		} catch (SecurityException sex) {
			// If we cannot acquire the wakelock, continue without it
		}
		// A Looper is prepared for this thread and quit at the end of run.
		Looper.prepare();
		
		// Load the last saved battery state to update the statistics
		BatteryState batteryInfo;
		try {
			// A missing or unreadable saved state falls back to a new BatteryState.
			batteryInfo = (BatteryState) ActivityLauncher.deserialize(receiver.service.prefs.getString("lastbattinfo", ""));
		} catch (Exception e) {
			batteryInfo = new BatteryState();
		}
		// Held locally, since onLowMemory may drop the service's store meanwhile.
		StatsStore guard = receiver.service.guard;
		if (guard == null)
			receiver.service.guard = guard = new StatsStore(receiver.service.prefs, receiver.service);
		
		// A saved state with status -1 is never sampled.
		if (batteryInfo.status != -1) {
			long timeOfChange = receiver.service.prefs.getLong("phonemodelastchangetime", -1);
			if (StatsStore.isValidSample(this.batteryInfo, batteryInfo, timeOfChange))
				guard.recordSample(this.batteryInfo, batteryInfo);
		}
		// Saves only when the state changed. If serialization fails, the key is removed.
		if (!this.batteryInfo.isSimilarTo(batteryInfo)) {
			// If the battery information has been updated, save the new one
			try {
				receiver.service.prefs.edit().putString("lastbattinfo", ActivityLauncher.serialize(this.batteryInfo)).commit();
			} catch (Exception ioe) {
				receiver.service.prefs.edit().remove("lastbattinfo").commit();
			}
		}
		if (receiver.service.settings.shouldShowNote()) {
			// Posted to the service handler, so the note update runs on that handler's thread.
			receiver.service.handler.post(new RefreshTask(this));
		}
		if (receiver.service.wakeLock.isHeld()) {
			receiver.service.batteryMonitor.phoneHome(guard, this.batteryInfo);
			receiver.service.wakeLock.release();
		}
	    Looper.myLooper().quit();
	}
}
