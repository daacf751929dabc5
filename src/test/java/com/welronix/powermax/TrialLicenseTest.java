/*
 * Covers the end of the trial. The launch counter is set to look old and well used, after which a
 * toggle on the main screen opens the licence screen instead of switching the mode. Both licence
 * choices are tried: buy opens a store link, and refuse switches to lite mode, which clears some
 * options, relabels the history button as a buy button and lets the toggle work again. A second
 * test pins the rule that the trial ends only when both the launch count and the elapsed days pass
 * their limits.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialLicenseTest {

    /**
     * Milliseconds in a day, multiplied in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /** Runs the trial out as the launch counter stores it: many launches, first one long ago. */
    static void runTrialOut(SharedPreferences prefs, long count, long ageMs) {
        // gostamp is a wall-clock time, so the age is subtracted from now; commit writes at once,
        // so the next read sees both values.
        prefs.edit().putLong("gocount", count).putLong("gostamp", System.currentTimeMillis() - ageMs).commit();
    }

    @Test
    public void pastTheTrialToggleOpensLicenseScreenBuyOrLiteMode() throws Exception {
        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        runTrialOut(prefs, 40, 30 * DAY);
        // the counter's copy outside the app's data may be written
        assertTrue(java.util.Arrays.asList(act.getPackageManager().getPackageInfo(act.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A new main activity reads the run-out counter; idling lets its start-up work finish
        // before the tap.
        act = (PowerMaxAct) Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        idle();
        tap(act, R.id.statusicon);
        // The tap leaves the mode off and starts the licence screen instead.
        assertFalse(prefs.getBoolean("phonemode", false));
        Intent license = nextStarted();
        assertEquals(LicenseScreen.class.getName(), license.getComponent().getClassName());

        LicenseScreen buy = Robolectric.buildActivity(LicenseScreen.class, license).setup().get();
        tap(buy, R.id.ButtonBuy);
        // The buy button starts an intent whose data names the key package, then the screen
        // finishes.
        assertTrue(nextStarted().getDataString().contains("com.welronix.powermaxkey"));
        assertTrue(buy.isFinishing());

        // Set before refusing, so the test can see lite mode remove these keys.
        prefs.edit().putBoolean("cvibra", false).putBoolean("aton", true).commit();
        LicenseScreen lite = Robolectric.buildActivity(LicenseScreen.class, license).setup().get();
        tap(lite, R.id.ButtonRefuse);
        assertTrue(lite.isFinishing());
        assertTrue(prefs.getBoolean("liteapp", false));
        assertFalse(prefs.contains("cvibra"));
        assertFalse(prefs.contains("aton"));

        act = (PowerMaxAct) Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        idle();
        // Discards the intent started during start-up, so the next one read is the store link.
        nextStarted();
        Button hist = act.findViewById(R.id.buttonhist);
        assertEquals(act.getString(R.string.buybutton), hist.getText().toString());
        tap(act, R.id.buttonhist);
        assertEquals(act.getString(R.string.buyerror), org.robolectric.Shadows.shadowOf(dialog()).getMessage().toString());
        AppTest.clickButton(AlertDialog.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertTrue(store.getDataString(), store.getDataString().endsWith("com.welronix.powermax"));

        tap(act, R.id.statusicon);
        assertTrue(prefs.getBoolean("phonemode", false));
    }

    @Test
    public void trialEndsOnlyAfterBothLaunchesAndDays() {
        SharedPreferences prefs = PowerMaxAct.getPowerMaxPrefs(AppTest.app());
        StatusNotifier notifier = new StatusNotifier(AppTest.app(), prefs);
        // 18 launches over 30 days is still within the trial, and so are 40 launches over 6 days;
        // 19 launches over 8 days ends it, so the limits lie between 18 and 19 launches and
        // between 6 and 8 days.
        runTrialOut(prefs, 18, 30 * DAY);
        assertTrue(StatusNotifier.isWithinTrial(prefs));
        runTrialOut(prefs, 40, 6 * DAY);
        assertTrue(StatusNotifier.isWithinTrial(prefs));
        runTrialOut(prefs, 19, 8 * DAY);
        assertFalse(StatusNotifier.isWithinTrial(prefs));
        // Once the trial has ended, the notifier reports no access and an expired trial.
        assertFalse(notifier.hasAccess());
        assertTrue(notifier.isTrialExpired());
    }
}
