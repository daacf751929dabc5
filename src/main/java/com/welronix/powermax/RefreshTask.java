/*
 * Runnable, posted by BatteryInfoThread, that asks the service's settings to update the status
 * note.
 */
package com.welronix.powermax;

class RefreshTask implements Runnable {
	final BatteryInfoThread thread;
	
	RefreshTask(BatteryInfoThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.receiver.service.settings.updateStatusNote();
	}
}
