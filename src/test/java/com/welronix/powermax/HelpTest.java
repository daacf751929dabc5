/*
 * Walks the main screen's help through the ModeToggleTest helpers. The logo opens a seven-item
 * list whose items lead to help links, the about screen and two fixes. Item 2 views entry 2 of
 * helpurls, item 4 of the list opened by byvoltup shows AboutScreen on its ABOUT tab, item 6 opens
 * APN settings, and item 5 asks to confirm the 3G fix, then shows a toast saying it is complete.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void logosOpenHelpDialogWithLinksAboutAndFixes() {
        PowerMaxAct act = startMain();
        tap(act, R.id.powermax_logo);
        AlertDialog help = dialog();
        assertEquals(7, help.getListView().getCount());
        Shadows.shadowOf(help).clickOnItem(2);
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The expected address is whatever helpurls holds at index 2, so editing the array does
        // not break the check.
        assertEquals(act.getResources().getStringArray(R.array.helpurls)[2], link.getDataString());

        tap(act, R.id.byvoltup);
        Shadows.shadowOf(dialog()).clickOnItem(4);
        Intent about = nextStarted();
        assertEquals(AboutScreen.class.getName(), about.getComponent().getClassName());
        AboutScreen screen = Robolectric.buildActivity(AboutScreen.class, about).setup().get();
        assertEquals("ABOUT", screen.getTabHost().getCurrentTabTag());

        // The fixes need the mode known to be off: after a change on and back
        tap(act, R.id.statusicon);
        tap(act, R.id.statusicon);
        tap(act, R.id.powermax_logo);
        Shadows.shadowOf(dialog()).clickOnItem(6);
        assertEquals(Settings.ACTION_APN_SETTINGS, nextStarted().getAction());
        tap(act, R.id.powermax_logo);
        Shadows.shadowOf(dialog()).clickOnItem(5);
        assertEquals(act.getString(R.string.fix3Gmessage), Shadows.shadowOf(dialog()).getMessage().toString());
        AppTest.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(act.getString(R.string.fix3Gcomplete), toastText());
    }
}
