/*
 * Binder that holds a BootService, which bound clients get back through getService.
 */
package com.welronix.powermax;

import android.os.Binder;

public class BootBinder extends Binder {

	final BootService service;
	
	public BootBinder(BootService service) {
		this.service = service;
	}
	
	BootService getService() {
		return service;
	}
}
