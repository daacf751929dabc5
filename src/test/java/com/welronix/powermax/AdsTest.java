package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static long adTime(Context context) {
        return context.getSharedPreferences("ads2", Context.MODE_PRIVATE).getLong("adtime", 0);
    }

    /** On the licence screen, taps "go on with ads" and returns the activity it starts (or null). */
    private static Intent goOnWithAds(Application app) {
        LicenseScreen screen = Robolectric.buildActivity(LicenseScreen.class).setup().get();
        ((Button) screen.findViewById(R.id.ButtonRefuse)).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void goOnWithAdsShowsSharedAdThenLiteBanner() {
        Application app = AppTest.app();
        AppTest.acceptEula();
        shadowOf(app).clearNextStartedActivities();
        long before = System.currentTimeMillis();

        Intent ad = goOnWithAds(app);
        assertEquals(AdvertisingActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getBooleanExtra("shrg", false));
        assertTrue(adTime(app) >= before);
        assertTrue(PowerMaxAct.lastAdCheckAt >= before);

        // The shared path asks the (not ready) network for a registration and closes once shown.
        AdvertisingActivity shared = Robolectric.buildActivity(AdvertisingActivity.class, ad).setup().get();
        assertTrue(shared.isFinishing());

        // Back on the main screen, lite mode: the banner in the title bar, the history button buys.
        PowerMaxAct main = Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup titleBar = main.findViewById(R.id.titlebar);
        AdView banner = (AdView) titleBar.getChildAt(0);
        assertEquals(app.getString(R.string.google_ads_code), banner.adUnitId);
        assertEquals(new HashSet<String>(Arrays.asList("battery", "power", "saver")), banner.lastRequest.keywords);
        assertEquals("000000", banner.lastRequest.extras.values.get("color_bg"));
        assertEquals(app.getString(R.string.buybutton), ((Button) main.findViewById(R.id.buttonhist)).getText().toString());
    }

    @Test
    public void fullScreenPathAndOfflineForcedShow() {
        Application app = AppTest.app();
        AppTest.acceptEula();
        shadowOf(app).clearNextStartedActivities();

        // The full-screen path (the page launchAdPage opens) shows the ad frame and stamps the time.
        AdvertisingActivity full = Robolectric.buildActivity(AdvertisingActivity.class,
            new Intent(app, AdvertisingActivity.class).putExtra("apcr", true)).setup().get();
        assertNotNull(full.findViewById(R.id.fullprogroot));
        assertTrue(adTime(app) > 0);
        assertTrue(full.isFinishing());

        // Offline, "go on with ads" shows nothing and clears the last check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PowerMaxAct.lastAdCheckAt = 1;
        assertNull(goOnWithAds(app));
        assertEquals(0, PowerMaxAct.lastAdCheckAt);
    }
}
