/*
 * Holds the splash screen for up to three seconds, then moves to the main screen. An interrupt
 * ends the wait early and also stops the player.
 */
package com.welronix.powermax;

class SplashThread extends Thread {

	SplashThread (SplashScreen screen) {
		
		this.screen = screen;
	}
	
	
	public void run() {
		try {
			synchronized (this) {
				wait(3000);
			}
		} catch (InterruptedException ex) {

			if (null != this.screen.player) {
				this.screen.player.stop();
			}
		}

		this.screen.goToMainScreen();
	}
	
	private final SplashScreen screen;
}
