/*
 * Scrolls the text switcher's current view back to its top-left corner when run.
 */
package com.welronix.powermax;

class ScrollResetTask implements Runnable {
	final SelectorScreen activity;

	ScrollResetTask(SelectorScreen selectorScreen) {
		super();
		this.activity = selectorScreen;
	}

	@Override
	public void run() {
		activity.textSwitcher.getCurrentView().scrollTo(0, 0);
	}
}
