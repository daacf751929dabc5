/*
 * Exercises the four profile radio buttons on the main screen with the ModeToggleTest helpers.
 * Each tap stores a selector string in preferences and updates the description text, CUSTOM opens
 * a six-item checklist, and taps are refused with a toast while the mode is on. A second test
 * registers the settings widget receiver so that choosing MAX leaves MIN selected and starts
 * PermissionsActivity instead; clearCaches runs before and, in a finally block, after it so the
 * changed device setup does not carry over.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ProfileChoiceTest {

    @Test
    public void radioButtonsStoreTheProfileCustomAsksItsItemsRefusedWhileOn() {
        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        RadioButton min = act.findViewById(R.id.buttonrg3);
        // A fresh start has MIN stored and its button checked.
        assertEquals("MIN", prefs.getString("selector", null));
        assertTrue(min.isChecked());

        tap(act, R.id.buttonrg1);
        assertEquals("MAX", prefs.getString("selector", null));
        assertTrue(shownText(act).contains(act.getString(R.string.selectordescmax)));
        tap(act, R.id.buttonrg2);
        assertEquals("STD", prefs.getString("selector", null));

        tap(act, R.id.buttonrg4);
        assertEquals("CUSTOM", prefs.getString("selector", null));
        AlertDialog custom = dialog();
        assertEquals(6, custom.getListView().getCount());
        Shadows.shadowOf(custom).clickOnItem(0);
        // Item 0 sets controlblue to true and item 5 sets controlwifi to false; the default of
        // true in the second read makes that check meaningful.
        Shadows.shadowOf(custom).clickOnItem(5);
        assertTrue(prefs.getBoolean("controlblue", false));
        assertEquals(false, prefs.getBoolean("controlwifi", true));

        tap(act, R.id.buttonrg3);
        assertEquals("MIN", prefs.getString("selector", null));
        // The MIN description shown mentions Wi-Fi and sync.
        assertTrue(shownText(act).contains("Wi-Fi and sync"));

        // With the mode on, a profile tap keeps MIN stored and its button checked, and a toast
        // gives the reason.
        tap(act, R.id.statusicon);
        tap(act, R.id.buttonrg1);
        assertEquals("MIN", prefs.getString("selector", null));
        assertTrue(min.isChecked());
        assertEquals(act.getString(R.string.nochangeselectoratlifeline), toastText());
    }

    @Test
    public void withTheSettingsWidgetOnTheDeviceMaxFirstOpensPermissions() throws Exception {
        Shadows.shadowOf(AppTest.app().getPackageManager()).addReceiverIfNotPresent(new android.content.ComponentName(
                "com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"));
        clearCaches();
        try {
            PowerMaxAct act = startMain();
            tap(act, R.id.buttonrg1);
            // MAX is not stored until the permissions screen is done, so MIN stays stored and
            // checked.
            assertEquals("MIN", act.prefs.getString("selector", null));
            assertTrue(((RadioButton) act.findViewById(R.id.buttonrg3)).isChecked());
            android.content.Intent perm = nextStarted();
            assertEquals(PermissionsActivity.class.getName(), perm.getComponent().getClassName());
            assertTrue(perm.getBooleanExtra("com.welronix.powermax.PermissionsActivity.BT", false));
        } finally {
            clearCaches();
        }
    }
}
