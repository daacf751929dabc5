/*
 * Handles the close button: it plays the standard key-click sound on the clicked view, then
 * finishes the session info activity.
 */
package com.welronix.powermax;

import android.media.AudioManager;
import android.view.View;

class SessionInfoCloseListener implements View.OnClickListener {

	SessionInfoCloseListener (SessionInfoActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public void onClick(View currentView) {
		
		currentView.playSoundEffect(AudioManager.FX_KEY_CLICK);
		this.activity.finish();
	}
	
	private final SessionInfoActivity activity;
}
