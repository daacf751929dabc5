package com.welronix.powermax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

/**
 * The main screen: status icon, profile buttons, history, automatic and options buttons. The
 * views are wired by SelectorScreen, the mode is driven by ModeController.
 */
public class PowerMaxAct extends Activity {

  /** The build's expiry, enforced by EulaHelper */
  public static final GregorianCalendar lifetimeDate = new GregorianCalendar(2030, Calendar.DECEMBER, 31);

  /** Time of the last ad check (AdvertisingActivity.maybeShowAd), 0 when it ran offline */
  static long lastAdCheckAt = 0;

  SharedPreferences prefs;
  SharedPreferences licensePrefs;
  SettingsPrefs settings;
  SelectorScreen selectorScreen;
  final ModeController modeController = new ModeController();
  /** Version of this app; versionCode is -1 when unknown */
  PackageInfo appInfo;
  /** Battery health read by StartupChecksTask, shown by dialog 7 */
  int batteryHealth;
  /** Allows the pro toast once per screen */
  boolean isEnabled = true;
  /** Read by SelectorScreen's constructor, so it exists before the screen is built */
  final View.OnClickListener historyClickListener = new HistoryClickListener(this);

  /** Selector or mode changed elsewhere (Locale plug-in, service): reload the screen */
  private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      new ChangeWaitTask(PowerMaxAct.this).execute(1);
    }
  };

  public static SharedPreferences getPowerMaxPrefs(Context context) {
    return context.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Obtain preferences
    prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
    licensePrefs = getPowerMaxPrefs(this);
    // Without the accepted EULA the splash screen shows it first
    if (!EulaHelper.isAccepted(prefs)) {
      final Intent splash = new Intent(this, SplashScreen.class);
      splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(splash);
      finish();
      return;
    }
    settings = new SettingsPrefs(prefs);
    // One random device id, stored once; PhoneHome sends its digest
    if (!prefs.contains("mUID")) {
      prefs.edit().putString("mUID", UUID.randomUUID().toString()).commit();
    }
    try {
      appInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    } catch (final Exception e) {
      appInfo = new PackageInfo();
      appInfo.versionCode = -1;
    }
    setContentView(R.layout.main);
    selectorScreen = new SelectorScreen(this, this, modeController, prefs);
    // Choice 0 loads the mode controller once any change in progress is done
    new ChangeWaitTask(this).execute(0);
    new StartupChecksTask(this).execute();
  }

  /** Back from another screen: the mode or profile may have changed there */
  @Override
  protected void onRestart() {
    super.onRestart();
    new ChangeWaitTask(this).execute(1);
  }

  @Override
  protected void onResume() {
    super.onResume();
    registerReceiver(changeReceiver, new IntentFilter("com.welronix.powermax.PowerMaxAct"));
    // The lite app shows its full-screen ads from here
    if (StatusNotifier.migrateLiteApp(licensePrefs)) {
      AdvertisingActivity.maybeShowAd(this, false);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(changeReceiver);
  }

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
   * Opens PermissionsActivity when the permission widgets are missing; onActivityResult offers a
   * retry if they are still missing afterwards.
   */
  void checkPermissions() {
    final PowerStatus status = PermissionsActivity.checkStatus(this, prefs);
    if (!status.isSatisfied()) {
      final Intent intent = new Intent(this, PermissionsActivity.class);
      intent.putExtra("com.welronix.powermax.PermissionsActivity.BT", status == PowerStatus.NeedConfig);
      startActivityForResult(intent, 5);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (requestCode == 5 && resultCode != RESULT_OK) {
      showDialog(5);
    }
  }

  /** The lite app's buy button: offers the purchase */
  void showBuyError() {
    new AlertDialog.Builder(this).setMessage(R.string.buyerror).setIcon(R.drawable.powermax_icon)
        .setPositiveButton(R.string.buynow, new ConfirmListener(this))
        .setNegativeButton(R.string.btinterviewno, new ActivityDismissListener(this)).show();
  }

  /** Offers to turn mobile data back on */
  void showFix3GDialog(final int messageId) {
    new AlertDialog.Builder(this).setMessage(messageId).setIcon(R.drawable.powermax_icon)
        .setPositiveButton(R.string.fix3Gbutton, new ForceRestoreBroadbandListener(this))
        .setNegativeButton(R.string.btinterviewno, new ProbeDismissListener(this)).show();
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(R.drawable.powermax_icon);
    switch (id) {
    case 1: // first run of a new version
      final AutoThresholdOfferListener offerListener = new AutoThresholdOfferListener(this);
      builder.setMessage(R.string.newversiontext).setCancelable(false)
          .setPositiveButton(R.string.btinterviewyes, offerListener)
          .setNegativeButton(R.string.btinterviewno, offerListener);
      break;
    case 2: // update available
      final UpdateChoiceListener updateListener = new UpdateChoiceListener(this);
      builder.setMessage(String.format(getString(R.string.updateavailable), prefs.getString("pubversion", "")))
          .setPositiveButton(R.string.updatenow, updateListener)
          .setNeutralButton(R.string.updatelater, updateListener)
          .setNegativeButton(R.string.updatenever, updateListener);
      break;
    case 3: // help menu
      builder.setTitle(R.string.helptitle).setItems(R.array.helpmenu, new HelpMenuListener(this, getResources()));
      break;
    case 4: // message from the version check
      builder.setMessage(prefs.getString("msg", ""))
          .setNeutralButton(R.string.helpinterviewdismiss, new StartupDismissListener(this));
      break;
    case 5: // permission widgets still missing
      final RetryChoiceListener retryListener = new RetryChoiceListener(this);
      builder.setMessage(R.string.permretrytext)
          .setPositiveButton(R.string.permretrykey, retryListener)
          .setNeutralButton(R.string.permretryagain, retryListener)
          .setNegativeButton(R.string.btinterviewno, retryListener);
      break;
    case 6: // after a few launches
      builder.setMessage(R.string.optionstip)
          .setNeutralButton(R.string.helpinterviewdismiss, new SettingsDismissListener(this));
      break;
    case 7: // battery health
      builder.setMessage(String.format(getString(R.string.batteryhealthtext),
          getResources().getStringArray(R.array.batteryhealth)[batteryHealth]))
          .setNeutralButton(R.string.histemptyok, new PowerMaxDismissListener(this));
      break;
    default:
      return super.onCreateDialog(id);
    }
    return builder.create();
  }
}
