package com.welronix.powermax;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * This class shows the EULA text.
 *
 */
public class EULAActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Show the EULA text
		TextView textView = new TextView(this);
		// The view is built in code instead of from a layout, so the text style is applied
		// directly below.
		textView.setText(EulaHelper.loadEula(this));
		// Use custom font
		textView.setTextAppearance(this, R.style.RegFont);
        setContentView(textView);
	}

	/**
	 * Paired with onEndSession in onStop.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    // Flurry
	    FlurryAgent.setCaptureUncaughtExceptions(false);
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
	    FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // Flurry
        FlurryAgent.onEndSession(this);
	}

	/**
	 * Nothing in this class reads this key back.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle state) {
		// Save name of the tab
		state.putString(AboutScreen.TAB, "powermax");
		super.onSaveInstanceState(state);
	}

}
