/*
 * Drives a first launch: the splash screen shows its EULA dialog on setup, the positive button
 * accepts it, and the test expects the main activity to start next, acceptance to be stored and
 * the splash to finish.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsEulaAndAcceptGoesToMainScreen() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        AppTest.clickButton(AlertDialog.BUTTON_POSITIVE);
        // Robolectric records started intents instead of launching them, so the next one is read
        // back from the splash's shadow.
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PowerMaxAct.class.getName(), next.getComponent().getClassName());
        assertTrue(EulaHelper.isAccepted(PowerMaxAct.getPowerMaxPrefs(AppTest.app())));
        assertTrue(splash.get().isFinishing());
    }
}
