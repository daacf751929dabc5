package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared steps of the tests: a fresh install starts behind the EULA, which a test accepts through the
 * splash screen's dialog as a user does.
 */
public final class AppTest {

    private AppTest() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher and taps Accept on its EULA dialog. */
    public static void acceptEula() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        clickButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps a button of the latest dialog and lets the main looper run. */
    public static void clickButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
