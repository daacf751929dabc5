package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;

import com.welronix.powermax.locale.ConditionEditActivity;
import com.welronix.powermax.locale.SettingEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    private static final String STATE = "com.welronix.powermax.extra.INT_STATE_CODE";
    private static final String VERSION = "com.welronix.powermax.extra.INT_VERSION_CODE";

    /** Edits like Locale: starts the activity with the EDIT intent (and an old bundle), taps a row, saves. */
    private static Activity edit(Class<? extends Activity> type, String action, Bundle old, int row, int menuItem) {
        Intent intent = new Intent(action);
        if (old != null) {
            intent.putExtra(BUNDLE, old);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        if (row >= 0) {
            shadowOf(list).performItemClick(row);
        }
        shadowOf(activity).clickMenuItem(menuItem);
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** A fresh install as a user leaves it: EULA accepted, on to the main screen (which stores the profile). */
    private static android.app.Application install() {
        AppTest.acceptEula();
        android.app.Application app = AppTest.app();
        Robolectric.buildActivity(PowerMaxAct.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    private static Bundle bundle(int state, int version) {
        Bundle b = new Bundle();
        b.putInt(STATE, state);
        b.putInt(VERSION, version);
        return b;
    }

    /** Sends the broadcast as Locale does (ordered, starting from `initial`) and returns the final result code. */
    private static int query(Bundle bundle, int initial) {
        final int[] code = {-1};
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION").putExtra(BUNDLE, bundle);
        AppTest.app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                code[0] = getResultCode();
            }
        }, null, initial, null, null);
        ShadowLooper.idleMainLooper();
        return code[0];
    }

    private static void fire(Bundle bundle) {
        AppTest.app().sendBroadcast(
            new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").putExtra(BUNDLE, bundle));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void editActivitiesReturnBundlesAndReceiversAnswerAndApply() {
        android.app.Application app = install();
        int version = VersionInfo.getVersionCode(app);

        // Condition "On" picked and saved from the menu.
        Activity condition = edit(ConditionEditActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_CONDITION",
            null, 1, R.id.twofortyfouram_locale_menu_save);
        assertEquals(Activity.RESULT_OK, shadowOf(condition).getResultCode());
        Intent result = shadowOf(condition).getResultIntent();
        assertEquals("PowerMax: On", result.getStringExtra(BLURB));
        Bundle on = result.getBundleExtra(BUNDLE);
        assertEquals(1, on.getInt(STATE));
        assertEquals(version, on.getInt(VERSION));

        // Setting re-edited: the saved "Max profile" comes back checked; Up saves it unchanged.
        Activity setting = edit(SettingEditActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_SETTING",
            bundle(2, version), -1, android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        result = shadowOf(setting).getResultIntent();
        assertEquals("Set PowerMax: Max profile", result.getStringExtra(BLURB));
        Bundle max = result.getBundleExtra(BUNDLE);
        assertEquals(2, max.getInt(STATE));

        // Normal mode: "On" is unsatisfied, "Off" satisfied, a bundle of an older version unknown.
        assertEquals(17, query(on, 0));
        assertEquals(16, query(bundle(0, version), 0));
        assertEquals(18, query(bundle(0, version - 1), 0));

        // Firing "Max profile" stores the profile (and the condition on it is then satisfied).
        fire(max);
        SharedPreferences prefs = PowerMaxAct.getPowerMaxPrefs(app);
        assertEquals("MAX", prefs.getString("selector", null));
        assertEquals(16, query(bundle(2, version), 0));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Firing "On" while normal toggles through the widget's activity.
        fire(on);
        Intent toggle = shadowOf(app).getNextStartedActivity();
        assertEquals(InstatiateActivity.class.getName(), toggle.getComponent().getClassName());
        assertEquals(10, toggle.getIntExtra("chsrc", 0));
    }

    @Test
    public void invalidBundleIsIgnoredEverywhere() {
        // Before the EULA, with no profile stored yet, a query is unknown
        assertEquals(18, query(bundle(2, VersionInfo.getVersionCode(AppTest.app())), 0));
        android.app.Application app = install();
        // A bundle with the state as text instead of an int.
        Bundle bad = new Bundle();
        bad.putString(STATE, "2");
        bad.putInt(VERSION, VersionInfo.getVersionCode(app));

        // Re-editing it checks nothing, so saving returns no result.
        Activity setting = edit(SettingEditActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_SETTING",
            bad, -1, R.id.twofortyfouram_locale_menu_save);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());

        // The query leaves the code as sent; firing it stores nothing and starts nothing.
        assertEquals(5, query(bad, 5));
        fire(bad);
        assertEquals("MIN", PowerMaxAct.getPowerMaxPrefs(app).getString("selector", null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
