package com.welronix.powermax;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;

import java.io.IOException;

/**
 * This class brings up the FAQ page
 *
 */
public class FAQActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Show the FAQ asset as HTML
    TextView textView = new TextView(this);
    // Reads the FAQ asset as HTML. If the read fails, an empty page is shown.
    try {
      textView.setText(Html.fromHtml(ActivityLauncher.readStream(
      		getAssets().open("FAQ"))));
    } catch (final IOException e) {
      // Just in case
      textView.setText("");
    }
		// Needed so links in the HTML respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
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
	 * Nothing in this class reads the "FAQ" key back.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle state) {
		// Save name of the page
		state.putString("FAQ", "powermax");
		super.onSaveInstanceState(state);
	}

}
