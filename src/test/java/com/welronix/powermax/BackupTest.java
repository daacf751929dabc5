/*
 * Checks backups two ways. Returning the mode to normal through the main screen's status icon must
 * request exactly one backup. The backup agent named in the manifest, built by reflection as the
 * system would build it, must register a single preference helper for the app's own preference
 * file. Private helper fields are read through field because the backup classes offer no getters
 * for them.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private static int backupRequests(Application app) {
        // Counts the dataChanged calls Robolectric recorded for this package, which is how the app
        // asks for a backup.
        return shadowOf(new BackupManager(app)).getDataChangedCount();
    }

    private static void tap(PowerMaxAct act) {
        act.findViewById(R.id.statusicon).performClick();
        // Five passes let work posted during one pass run in the next, before the caller asserts.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void returnToNormalAsksForBackup() {
        Application app = AppTest.app();
        // Host: mode changes run at once instead of on a pool thread; the system's sticky battery state.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        AppTest.acceptEula();
        // Host: Robolectric creates no bound service; hand over BootService's own binder.
        BootService service = Robolectric.buildService(BootService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, BootService.class), service.onBind(new Intent()));
        PowerMaxAct act = Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        SharedPreferences prefs = PowerMaxAct.getPowerMaxPrefs(app);

        tap(act);
        assertTrue(prefs.getBoolean("phonemode", false));
        // Entering the saving mode asks for no backup; only the return to normal does, which
        // brings the count to one.
        assertEquals(0, backupRequests(app));

        tap(act);
        assertFalse(prefs.getBoolean("phonemode", true));
        assertEquals(1, backupRequests(app));
    }

    @Test
    public void agentNamedInManifestBacksUpTheAppPreferences() throws Exception {
        Application app = AppTest.app();
        AppTest.acceptEula();
        // The system creates the agent the manifest names and lets it add its helpers.
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).backupAgentName;
        BackupAgentHelper agent = (BackupAgentHelper) Class.forName(name).getDeclaredConstructor().newInstance();
        // attach gives the agent its context before onCreate, where it adds its helpers.
        agent.attach(app);
        agent.onCreate();
        // mHelpers maps helper keys to helpers, and prefs must be the only key.
        Map<?, ?> helpers = (Map<?, ?>) field(agent.getDispatcher(), "mHelpers");
        assertEquals("[prefs]", helpers.keySet().toString());
        // mPrefGroups holds the names of the preference files the helper backs up.
        String[] files = (String[]) field(helpers.get("prefs"), "mPrefGroups");
        // The file it backs up is the one the app keeps its state in (the EULA acceptance, the profile...).
        assertEquals(1, files.length);
        SharedPreferences backedUp = app.getSharedPreferences(files[0], 0);
        assertTrue(EulaHelper.isAccepted(backedUp));
        assertTrue(app.getSharedPrefsFile(files[0]).exists());
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's exact class, not its superclasses, and
        // throws NoSuchFieldException when the field is absent.
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
