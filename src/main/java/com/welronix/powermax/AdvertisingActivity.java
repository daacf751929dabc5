/*
 * Decides when to show an ad and which kind, then shows it from this short-lived activity.
 * maybeShowAd checks connectivity and an hourly limit kept in the ads2 preferences file, picks a
 * network and relaunches this class with an extra. onCreate reads that extra to show either a
 * Flurry fullscreen ad or an ad from the AdManager SDK. buildAdRequest separately builds an AdMob
 * request from keyword preferences.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import com.belmetix.mobile.webview.sdk.AdLocation;
import com.belmetix.mobile.webview.sdk.AdManager;
import com.belmetix.mobile.webview.sdk.AdService;
import com.belmetix.mobile.webview.sdk.Placement;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.mediation.admob.AdMobAdapterExtras;
import com.welronix.control.ActivityLauncher;
import com.welronix.control.PrefsUtils;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

public class AdvertisingActivity extends Activity {

    /**
     * Launch-intent extras: KEY_APPCIRCLE selects the Flurry path, and KEY_SHARED carries
     * canCancel for the AdManager path.
     */
    private static final String KEY_SHARED = "shrg";
    private static final String KEY_APPCIRCLE = "apcr";
    /**
     * Time in milliseconds of the last shown or deferred ad, stored in the AD_TIME_FILE
     * preferences.
     */
    private static final String KEY_AD_TIME = "adtime";
    private static final String AD_TIME_FILE = "ads2";

    private static final Random random = new Random();

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onPageView();
    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        finish();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final Intent starting = getIntent();
        // The Flurry extra takes precedence over KEY_SHARED; only launchAdPage sets it.
        if (starting.getBooleanExtra(KEY_APPCIRCLE, false)) {
            showFullscreenAd(this);
            finish();
        } else {
            final boolean canCancel = starting.getBooleanExtra(KEY_SHARED, false);
            final AdManager manager = AdService.getAdManager(getApplication());
            // Only forced shows set KEY_SHARED to true. Those fetch an ad when none is ready,
            // while normal shows call showAd directly.
            if (canCancel) {
                showOrRegister(manager);
            } else {
                showBelmetixAd(manager);
            }
        }
    }

    private void showBelmetixAd(AdManager manager) {
        recordAdTime(this);
        manager.showAd();
    }

    private void showOrRegister(AdManager manager) {

       // When no ad is loaded, nothing is shown now; the request only asks the manager to fetch
       // one for the registration-at-launch placement.
       if (manager.isAdReady()) {
            showBelmetixAd(manager);
        } else {
            AdLocation location = manager.newAdLocation();

            location.setPlacement(Placement.RegistrationAtLaunch);

            manager.requestAd(location);
        }
    }

    private static boolean isAdDue(Context context) {
        final long adTime = context.getSharedPreferences(
            AD_TIME_FILE, Context.MODE_PRIVATE).
            getLong(KEY_AD_TIME, 0);
        long now = System.currentTimeMillis();
        // A time of 0, when nothing was ever recorded, makes an ad due at once; an ad recorded 30
        // minutes ago is not due for another 30 minutes.
        return now - adTime > DateUtils.HOUR_IN_MILLIS;
    }

    private static void recordAdTime(Context context) {
        final SharedPreferences adprefs = context.getSharedPreferences(
            AD_TIME_FILE, Context.MODE_PRIVATE);
        // This stored time is what isAdDue compares against.
        PrefsUtils.apply(adprefs.edit().
            putLong(KEY_AD_TIME, System.currentTimeMillis()));
    }

    private static void launchAdPage(Activity context) {
        final Intent adIntent = new Intent(context, AdvertisingActivity.class);
        adIntent.putExtra(KEY_APPCIRCLE, true);
        ActivityLauncher.launch(context, adIntent);
        ActivityLauncher.setTransition(context, R.anim.appear, R.anim.gone);
    }

    private static void showFullscreenAd(Activity activity) {
        // launchAdPage records no time, so it is recorded here once the ad activity runs.
        recordAdTime(activity);
        FlurryAgent.initializeAds(activity);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.onStartSession(activity, activity.getString(R.string.flurry_code));
        activity.setContentView(R.layout.fullprogress);
        ViewGroup adsContainer = (ViewGroup) activity.findViewById(R.id.fullprogroot);
        final String spaceHandle = "ads2";
        // The ad goes into the fullprogroot container of the layout just set, so setContentView
        // must run before findViewById.
        FlurryAgent.getAd(activity, spaceHandle, adsContainer,
            FlurryAdSize.FULLSCREEN, 250);
    }

    private static void launchSharedAd(Activity context, boolean canCancel) {
        // Recorded before launching, and again in showBelmetixAd when the ad is shown.
        recordAdTime(context);
        final Intent adIntent = new Intent(context, AdvertisingActivity.class);
        adIntent.putExtra(KEY_SHARED, canCancel);
        ActivityLauncher.launch(context, adIntent);
        ActivityLauncher.setTransition(context, R.anim.appear, R.anim.gone);
    }

    /**
     *  Picks an ad network at random:
     *  Belmetix two times in ten, AppCircle otherwise.
     */
    private static OverlayStyle pickAdNetwork() {
        // nextInt(10) yields 0 to 9. Eight values map to AppCircle and two to Belmetix.
        int networkid = random.nextInt(10);

        switch (networkid) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return OverlayStyle.AppCircle;
            case 0:
            case 9:
                return OverlayStyle.Belmetix;
            default:
                return OverlayStyle.None;
        }
    }

    /**
     * Show ad - launcher
     */
    public static void maybeShowAd(Activity activity, boolean forceShow) {
        // Stays 0 when offline, so lastAdCheckAt is cleared in that case.
        long lastCheckTime = 0;
        if (ActivityLauncher.isOnline(activity)) {
            if (forceShow) {
                // Forced shows skip both the hourly check and the network pick.
                launchSharedAd(activity, true);
            } else if (isAdDue(activity)) {
                switch (pickAdNetwork()) {
                    case AppCircle:
                        launchAdPage(activity);
                        break;
                    case Belmetix:
                        launchSharedAd(activity, false);
                        break;
                    default:
                        // Defer the next check for an hour.
                        recordAdTime(activity);
                        break;
                }
            }
            // Updated on every online call, even when no ad was due or launched.
            lastCheckTime = System.currentTimeMillis();
        }
        PowerMaxAct.lastAdCheckAt = lastCheckTime;
    }

    // Build a new request for each ad.
    public static AdRequest buildAdRequest(SharedPreferences prefs, Context context) {
        final AdRequest request = new AdRequest();
        final Set<String> keywords = new HashSet<String>();
        // StringTokenizer splits on whitespace here, and the HashSet drops repeated keywords. A
        // stored kwad value replaces the ad_keywords resource.
        StringTokenizer tokens = new StringTokenizer(
            prefs.getString(
                "kwad",
                context.getString(R.string.ad_keywords)));
        while (tokens.hasMoreTokens()) {
            keywords.add(tokens.nextToken());
        }
        request.setKeywords(keywords);
        final AdMobAdapterExtras extras = new AdMobAdapterExtras().
            addExtra("color_bg", "000000").       // black
            addExtra("color_bg_top", "AFAFAF"). // grey
            addExtra("color_border", "FFFFFF"). // white border
            addExtra("color_link", "CCCCCC").     // light grey link
            addExtra("color_text", "FFFFFF").     // white text
            addExtra("color_url", "CCCCCC");      // light grey url
        request.setNetworkExtras(extras);
        request.setGender(AdRequest.Gender.FEMALE);
        return request;
    }
}
