package com.welronix.powermax;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * The launcher screen. Until the EULA is accepted it shows the EULA dialog: accepting goes on to
 * the main screen, refusing or back closes. Once accepted, SplashThread goes on by itself.
 */
public class SplashScreen extends Activity implements EulaAcceptCallback {

	MediaPlayer player;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// The EULA helper finishes this activity once the cutoff date has passed; then nothing
		// goes on.
		if (EulaHelper.showEulaIfNeeded(this, PowerMaxAct.getPowerMaxPrefs(this)) && !isFinishing()) {
			new SplashThread(this).start();
		}
	}

	@Override
	public void onAccepted() {
		if (!isFinishing()) {
			goToMainScreen();
		}
	}

	void goToMainScreen() {
		startActivity(new Intent(this, PowerMaxAct.class));
		finish();
	}
}
