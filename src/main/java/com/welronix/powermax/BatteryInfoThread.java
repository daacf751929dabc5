package com.welronix.powermax;

import android.os.Looper;

import com.welronix.control.ActivityLauncher;

/**
 * Thread does battery state processing
 */
class BatteryInfoThread extends Thread {
	final BatteryReceiver receiver;
	
	private final BatteryState newState;

	BatteryInfoThread(BatteryReceiver receiver, BatteryState newState)
	{
		this.receiver = receiver;
		this.newState = newState;
	}
	
	@Override
	public void run() {
		// Acquire the service's wakelock for the processing
		try {
			// If acquiring throws SecurityException, processing continues. The statistics check at
			// the end runs only while the lock is held.
			receiver.service.wakeLock.acquire();
		} catch (SecurityException e) {
			// If we cannot acquire the wakelock, continue without it
		}
		// A Looper is prepared for this thread and quit at the end of run.
		Looper.prepare();
		
		// Load the last saved battery state to update the statistics
		BatteryState savedState;
		try {
			// A missing or unreadable saved state falls back to a new BatteryState.
			savedState = (BatteryState) ActivityLauncher.deserialize(receiver.service.prefs.getString("lastbattinfo", ""));
		} catch (Exception e) {
			savedState = new BatteryState();
		}
		// Held locally, since onLowMemory may drop the service's store meanwhile.
		StatsStore statsStore = receiver.service.statsStore;
		if (statsStore == null)
			receiver.service.statsStore = statsStore = new StatsStore(receiver.service.prefs, receiver.service);
		
		// A saved state with status -1 is never sampled.
		if (savedState.status != -1) {
			long timeOfChange = receiver.service.prefs.getLong("phonemodelastchangetime", -1);
			if (StatsStore.isValidSample(newState, savedState, timeOfChange))
				statsStore.recordSample(newState, savedState);
		}
		// Saves only when the state changed. If serialization fails, the key is removed.
		if (!newState.isSimilarTo(savedState)) {
			// If the battery information has been updated, save the new one
			try {
				receiver.service.prefs.edit().putString("lastbattinfo", ActivityLauncher.serialize(newState)).commit();
			} catch (Exception e) {
				receiver.service.prefs.edit().remove("lastbattinfo").commit();
			}
		}
		if (receiver.service.settings.shouldShowNote()) {
			// Posted to the service handler, so the note update runs on that handler's thread.
			receiver.service.handler.post(new RefreshTask(this));
		}
		if (receiver.service.wakeLock.isHeld()) {
			receiver.service.phoneHome.phoneHome(statsStore, newState);
			receiver.service.wakeLock.release();
		}
	    Looper.myLooper().quit();
	}
}
