/*
 * Checks the notices the main screen can show on start, one at a time. Each step sets a condition
 * in the shared preferences, the battery state or the mode, builds a new main activity, reads the
 * message of the dialog it shows and presses a button whose effect is then checked. All steps
 * share one preference store, so values left by one step are still there in the next.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupNoticesTest {

    /**
     * Builds a fresh main activity over the same preferences, lets queued work run, and returns
     * the message of the dialog it leaves showing; the assertion fails if none is showing.
     */
    static String restartAndShow(PowerMaxAct act) {
        Robolectric.buildActivity(PowerMaxAct.class).setup();
        idle();
        AlertDialog shown = dialog();
        assertTrue(shown != null && shown.isShowing());
        return Shadows.shadowOf(shown).getMessage().toString();
    }

    @Test
    public void eachStartupNoticeOnItsCondition() {
        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        // A fresh install shows nothing; the pro toast needs a licence
        assertFalse(dialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
        // The first start records lastverrun as 1; the new-version step later resets it to 0 to
        // bring that notice back.
        assertEquals(1, prefs.getInt("lastverrun", 0));

        // 2: the version check found a newer version
        prefs.edit().putBoolean("newversion", true).putString("pubversion", "2.0").commit();
        assertEquals(String.format(act.getString(R.string.updateavailable), "2.0"), restartAndShow(act));
        AppTest.clickButton(AlertDialog.BUTTON_NEGATIVE);
        // The default true in this read means a missing key fails the check, so the negative
        // button must have stored cupdnag as false.
        assertFalse(prefs.getBoolean("cupdnag", true));

        // 1: first run of a new version
        prefs.edit().putInt("lastverrun", 0).commit();
        assertEquals(act.getString(R.string.newversiontext), restartAndShow(act));
        AppTest.clickButton(AlertDialog.BUTTON_POSITIVE);
        // The zero delta requires atactlvl to be exactly 40 after the new-version notice is
        // accepted.
        assertEquals(40f, prefs.getFloat("atactlvl", 0f), 0f);

        // 4: a new message from the version check, logged once shown
        prefs.edit().putString("msgseq", "7").putString("msg", "Hello").commit();
        assertEquals("Hello", restartAndShow(act));
        AppTest.clickButton(AlertDialog.BUTTON_NEUTRAL);
        // The shown message's sequence "7" is expected in EXTRADATA of the history row for the MSG
        // SHOWN event.
        Cursor c = new HistoryDatabase(act).getReadableDatabase()
                .rawQuery("SELECT EXTRADATA FROM HISTORY WHERE EVENT='MSG SHOWN'", null);
        assertTrue(c.moveToFirst());
        assertEquals("7", c.getString(0));
        c.close();

        // 6: after more than 3 mode changes
        for (int i = 0; i < 4; i++) {
            tap(act, R.id.statusicon);
        }
        assertEquals(act.getString(R.string.optionstip), restartAndShow(act));
        AppTest.clickButton(AlertDialog.BUTTON_NEUTRAL);

        // 7: battery health worse than good
        battery(80, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        // The expected text takes entry 3 of the batteryhealth array as the name for the overheat
        // health.
        assertEquals(String.format(act.getString(R.string.batteryhealthtext),
                act.getResources().getStringArray(R.array.batteryhealth)[3]), restartAndShow(act));
        AppTest.clickButton(AlertDialog.BUTTON_NEUTRAL);
        // After dismissal deadbt holds a stored value above zero, and still no toast has appeared.
        assertTrue(prefs.getLong("deadbt", 0) > 0);
        assertNull(ShadowToast.getLatestToast());
    }
}
