/*
 * Runnable that calls BootService.launchWidgetIntent with true and 20, and turns auto-on off when
 * that launch returns false.
 */
package com.welronix.powermax;

class DeferredActionTask implements Runnable {
	final BootService service;
	private final AutoSettings settings;
	
	DeferredActionTask(BootService service, AutoSettings settings) {
		this.service = service;
		this.settings = settings;
	}

	@Override
	public void run() {
		if (!BootService.launchWidgetIntent(service, true, 20))
			settings.setAutoOn(false);
	}
}
