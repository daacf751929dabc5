package com.welronix.powermax;

/**
 * Timer task that leaves the foreground state of the background service
 */
class DelayedStopTask implements Runnable {
	final BootService service;

	DelayedStopTask(BootService service) {
		this.service = service;	
	}

	@Override
	public void run() {
		// Runs only while foregroundActive is set, and clears it first, so a repeat run does
		// nothing.
		if (service.foregroundActive) {
			service.foregroundActive = false;
			if (service.shouldShowNote(service)
					&& new AutoSettings(service.prefs).isAutoUnplugged())
				BootService.launchWidgetIntent(service, false, 21);
			service.stopForeground(true);
		}
	}

}
