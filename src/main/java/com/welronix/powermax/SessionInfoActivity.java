package com.welronix.powermax;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the note of the last return to normal on a full screen, opened from the notification
 * (FROM_N) or the screen text (FROM_T). A tap closes it.
 */
public class SessionInfoActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessioninfohistory);
		final TextView info = (TextView) findViewById(R.id.textspview);
		final String text = getIntent().getStringExtra("histinfo");
		if (text == null) {
			info.setText(R.string.txt_status_unknown);
		} else {
			info.setText(text);
		}
		final View.OnClickListener closeListener = new SessionInfoCloseListener(this);
		info.setOnClickListener(closeListener);
		findViewById(R.id.back).setOnClickListener(closeListener);
	}
}
