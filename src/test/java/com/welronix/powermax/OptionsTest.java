/*
 * Drives the settings list on the main screen through Robolectric, using the helpers from
 * ModeToggleTest (startMain, tap, dialog, idle, toastText) and slide here to move the seek bar in
 * a follow-up dialog. A single test walks the list in order: it toggles an item, sets three
 * sliders, checks that item labels show the new values and clears one value. It then checks that
 * settings are refused while the mode is on, and that the advanced-settings screen shows the same
 * list and closes with it.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /** Moves the slider of the latest (slider) dialog and presses its button. */
    static void slide(int seekId, int progress, int buttonId) {
        // Relies on the slider dialog being the most recently shown one, so it must be called
        // right after the list click that opens it.
        Dialog slider = ShadowDialog.getLatestDialog();
        ((SeekBar) slider.findViewById(seekId)).setProgress(progress);
        slider.findViewById(buttonId).performClick();
        // Runs pending main-looper work so preference writes and list refreshes finish before the
        // caller asserts.
        idle();
    }

    @Test
    public void settingsButtonOptionsAndSliders() {
        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        tap(act, R.id.buttonsettings);
        AlertDialog options = dialog();
        // The item indexes used below (0, 1, 4, 5) depend on this ten-entry order.
        assertEquals(10, options.getListView().getCount());
        Shadows.shadowOf(options).clickOnItem(0);
        // The default of true makes this fail if item 0 wrote nothing.
        assertFalse(prefs.getBoolean("sbarnote", true));

        Shadows.shadowOf(options).clickOnItem(5);
        slide(R.id.timeoutSeekingBar, 25, R.id.timeoutbutton);
        // The stored value differs from the slider progress (25 gives 30, and below 82 gives 100
        // and 15 gives 20), so these asserts pin the conversion the dialogs apply.
        assertEquals(30, prefs.getInt("ctimo", 0));
        // Fetched again because the list is shown anew with refreshed labels.
        options = dialog();
        assertTrue(String.valueOf(options.getListView().getAdapter().getItem(5)).contains("30"));

        Shadows.shadowOf(options).clickOnItem(4);
        slide(R.id.dimSeekingBar, 82, R.id.dimbutton);
        assertEquals(100, prefs.getInt("cdim", 0));

        Shadows.shadowOf(dialog()).clickOnItem(1);
        slide(R.id.timeoutSeekingBar, 15, R.id.timeoutbutton);
        // Item 1 reuses the timeout slider layout but stores a float, shown in its label as a
        // percentage.
        assertEquals(20f, prefs.getFloat("atabl", 0f), 0f);
        assertTrue(String.valueOf(dialog().getListView().getAdapter().getItem(1)).contains("20%"));

        Shadows.shadowOf(dialog()).clickOnItem(5);
        // With a timeout already saved, clicking item 5 removes the key.
        assertFalse(prefs.contains("ctimo"));
        dialog().dismiss();

        tap(act, R.id.statusicon);
        AlertDialog before = dialog();
        tap(act, R.id.buttonsettings);
        // The same dialog instance means the settings tap opened nothing while the mode is on;
        // only the toast responds.
        assertTrue(before == dialog());
        assertEquals(act.getString(R.string.sorryNotWhenOn), toastText());

        AdvSettingsActivity adv = Robolectric.buildActivity(AdvSettingsActivity.class).setup().get();
        AlertDialog own = dialog();
        assertEquals(10, own.getListView().getCount());
        own.dismiss();
        idle();
        // Dismissing the list is what finishes the advanced-settings activity.
        assertTrue(adv.isFinishing());
    }
}
