/*
 * Shows one history entry full-screen. The text comes from the "histinfo" intent extra, which
 * HistoryList fills with the change, its relative time and the event description. Tapping the text
 * or the back image triggers the shared backListener, and the menu's back item finishes the
 * activity. A Flurry session runs from onStart to onStop.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * 
 * This activity shows the information of a history entry on a full screen.
 * 
 */
public class HistoryInfoActivity extends Activity {

  /**
   * Uses the same histmenu resource as HistoryList; here only its back item is acted on.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.histmenu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.histmenubak:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Controls "Back" action
   */
  private View.OnClickListener backListener = new HistoryInfoCloseListener(this);

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Wire layout
    setContentView(R.layout.sessioninfohistory);
    final TextView historyInfo = (TextView) findViewById(R.id.textspview);

    // Set the text
    final Intent intent = getIntent();
    final String intentInfo = intent.getStringExtra("histinfo");
    // Without the extra, the unknown-status string is shown instead of an empty view.
    if (intentInfo == null) {
      historyInfo.setText(R.string.txt_status_unknown);
    } else {
      historyInfo.setText(intentInfo);
    }
    historyInfo.requestLayout();

    // Register Listener
    historyInfo.setOnClickListener(backListener);
    // One listener instance serves both the text view and this image, so either tap behaves the
    // same.
    ImageView backButton = (ImageView) findViewById(R.id.back);
    backButton.setOnClickListener(backListener);

  }

  @Override
  protected void onStart() {
    super.onStart();
    // Flurry
    FlurryAgent.setCaptureUncaughtExceptions(false);
    // This session is closed by onEndSession in onStop.
    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
    FlurryAgent.onPageView();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Flurry
    FlurryAgent.onEndSession(this);
  }

}
