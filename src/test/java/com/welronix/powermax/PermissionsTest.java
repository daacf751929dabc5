/*
 * Follows the permission flow for the MAX profile from start to end: the main screen starts
 * PermissionsActivity, which sends the user to the system widget picker, rejects the app's own
 * widget, accepts the named settings widget and then closes. CountingWidgetHost gives each picker
 * request its own widget id. newProcess clears the statics of PermissionsActivity and
 * WidgetHolderRegistry so that the second half can check the chosen widget is found again from
 * preferences. freshProcess calls newProcess before and after the test so no static state passes
 * between tests.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionsTest.CountingWidgetHost.class)
public class PermissionsTest {

    /** Host fix: Robolectric's widget host hands out id 0 each time; the system counts up. */
    @Implements(AppWidgetHost.class)
    public static class CountingWidgetHost extends ShadowAppWidgetHost {
        /**
         * Starts at 100 and is never reset, so ids keep rising across tests in one JVM; the test
         * reads each id from the picker intent instead of assuming a value.
         */
        static int next = 100;

        @Implementation
        protected int allocateAppWidgetId() {
            return next++;
        }
    }

    /** Host fix: the app process's statics (item list, report, widget holder) live as long as the JVM here. */
    static void newProcess() throws Exception {
        // Each pair is a class name and a static field name, found by reflection so non-public
        // fields can be set to null.
        for (String[] f : new String[][] { { "com.welronix.powermax.PermissionsActivity", "permissionItems" },
                { "com.welronix.control.WidgetHolderRegistry", "holder" } }) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // This field is reachable directly, so it is reset without reflection.
        PermissionsActivity.permissionReport = "";
    }

    /**
     * Runs both before and after each test so neither this test nor the next sees values left in
     * the statics.
     */
    @Before
    @After
    public void freshProcess() throws Exception {
        newProcess();
    }

    static String toast() {
        // Reads the text from the app's custom toast layout, so it works only for toasts whose
        // view holds R.id.toast_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void walksGpsWidgetHostsPickKeepsItForLaterRuns() throws Exception {
        Application app = AppTest.app();
        // the phone has the settings power-control widget
        ComponentName gps = new ComponentName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        // The component is registered with the package manager and its provider with the widget
        // manager; the provider label set here is what the permissions screen later shows.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(gps);
        AppWidgetProviderInfo gpsInfo = new AppWidgetProviderInfo();
        gpsInfo.provider = gps;
        gpsInfo.label = "Power control widget";
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).addInstalledProvider(gpsInfo);
        // The app's own provider is installed too, so the picker has a wrong choice to return.
        AppWidgetProviderInfo ours = new AppWidgetProviderInfo();
        ours.provider = new ComponentName(app, WidgetApp.class);
        shadowOf(widgets).addInstalledProvider(ours);
        AppTest.acceptEula();
        SharedPreferences prefs = ToggleWidgetTest.prefs();

        // choosing MAX on the main screen asks for the widgets first
        PowerMaxAct main = Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        main.findViewById(R.id.buttonrg1).performClick();
        // The MAX tap does not store the profile yet; it starts PermissionsActivity, taken here
        // from the shadow's queue of started activities.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        Activity perms = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        // Accepts the opening dialog; after it the help text names the widget to pick.
        AppTest.clickButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Power control widget", ((TextView) perms.findViewById(R.id.permissionhelptext)).getText().toString());

        // first the user picks the wrong widget (PowerMax's own), then the one shown
        perms.findViewById(R.id.ButtonCont).performClick();
        Intent pick = shadowOf(perms).getNextStartedActivityForResult().intent;
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        // The picker intent carries the id from CountingWidgetHost; binding that id to the app's
        // own provider acts out the user choosing the wrong widget.
        int wrongId = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        shadowOf(widgets).bindAppWidgetId(wrongId, ours.provider);
        shadowOf(perms).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wrongId));
        // The wrong pick only gets a toast and the screen stays open, so Continue is pressed again
        // and a new id is requested.
        assertEquals(app.getString(R.string.permissions_wrong_us), toast());
        perms.findViewById(R.id.ButtonCont).performClick();
        pick = shadowOf(perms).getNextStartedActivityForResult().intent;
        int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        shadowOf(widgets).bindAppWidgetId(id, gps);
        shadowOf(perms).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(app.getString(R.string.permissions_next), toast());
        // After the right pick the result is RESULT_OK and the activity finishes only after a
        // delay, hence the two-second idle before isFinishing.
        assertEquals(Activity.RESULT_OK, shadowOf(perms).getResultCode());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(perms.isFinishing());
        assertEquals(PowerStatus.Ready, PermissionsActivity.checkStatus(app, prefs));

        // a later run finds the picked widget again and MAX is taken at once
        newProcess();
        assertNotNull(prefs.getString("widgetstore", null));
        assertEquals(PowerStatus.Ready, PermissionsActivity.checkStatus(app, prefs));
        // With status Ready, the MAX tap now stores the profile at once instead of opening the
        // permissions screen.
        Robolectric.buildActivity(PowerMaxAct.class).setup().get().findViewById(R.id.buttonrg1).performClick();
        assertEquals(ProfileType.MAX.toString(), prefs.getString("selector", ""));
    }
}
