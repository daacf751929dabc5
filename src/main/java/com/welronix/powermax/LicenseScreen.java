package com.welronix.powermax;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.welronix.control.PrefsUtils;

/**
 * This Activity informs the user about the license requirements and usage,
 * offering to buy or to refuse
 */

public class LicenseScreen extends Activity {

  SharedPreferences prefs;

  /**
   * Buy button listener
   */
  private final View.OnClickListener buyListener = new LicenseBuyClickListener(this);

  /**
   * Refuse button listener
   */
  private final View.OnClickListener refuseListener = new LicenseAcceptClickListener(this);

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // Every visit marks the app as lite in the PowerMax store, not in prefs.
    super.onCreate(savedInstanceState);

    // Obtain preferences
    prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);

    // Mark the app as lite
    PrefsUtils.save(PowerMaxAct.getPowerMaxPrefs(this)
        .edit().putBoolean("liteapp", true));

    // Use this activity XML layout
    setContentView(R.layout.licensescreen);
    // Listener for buy button
    final Button buyButton = (Button) findViewById(R.id.ButtonBuy);
    buyButton.setOnClickListener(buyListener);
    // The filter multiplies each background pixel by the first value and adds the second. Both
    // buttons share the multiplier and differ only in the added color.
    buyButton.getBackground().setColorFilter(
        new LightingColorFilter(-8421505, -16733696));
    // Listener for refuse button
    final Button refuseButton = (Button) findViewById(R.id.ButtonRefuse);
    refuseButton.setOnClickListener(refuseListener);
    refuseButton.getBackground().setColorFilter(
        new LightingColorFilter(-8421505, -5636096));
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Flurry
    FlurryAgent.setCaptureUncaughtExceptions(false);
    FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
    // Ads are initialized only on this screen.
    FlurryAgent.initializeAds(this);
    FlurryAgent.onPageView();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Flurry
    FlurryAgent.onEndSession(this);
  }

  /**
   * Back is ignored so the user must pick one of the two buttons.
   */
  @Override
  public void onBackPressed() {
    // Do nothing if back is pressed
  }

}
