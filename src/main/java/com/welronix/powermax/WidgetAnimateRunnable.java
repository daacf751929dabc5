package com.welronix.powermax;

import android.content.Intent;

/**
 * Fires a broadcast intent to trigger the widget transition
 */
/* default */ class WidgetAnimateRunnable implements Runnable {

	private final Intent intent;
	private InstatiateActivity activity;

	/**
	 * Constructor
	 * @param callingActivity The invoking activity
	 */
	public WidgetAnimateRunnable(InstatiateActivity callingActivity) {
		activity = callingActivity;
		intent = new Intent(activity,WidgetApp.class);
		intent.setAction("com.welronix.powermax.WidgetApp.ANIMATE");
	}

	@Override
	public void run() {
		activity.sendBroadcast(intent);
		// The activity reference is dropped after the broadcast, so a second run() throws
		// NullPointerException.
		activity = null;
	}
}
