package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextSwitcher;
import android.widget.TextView;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ModeToggleTest {

    /** Host: the permission items and the widget holder are per-process caches; a test gets its own. */
    static void clearCaches() throws Exception {
        java.lang.reflect.Field items = PermissionsActivity.class.getDeclaredField("permissionItems");
        items.setAccessible(true);
        items.set(null, null);
        java.lang.reflect.Field holder = Class.forName("com.welronix.control.WidgetHolderRegistry").getDeclaredField("holder");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    static PowerMaxAct startMain() {
        try {
            clearCaches();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        battery(80, BatteryManager.BATTERY_HEALTH_GOOD);
        AppTest.acceptEula();
        // Host: Robolectric does not create a bound service; hand it BootService's own binder.
        BootService service = Robolectric.buildService(BootService.class).create().get();
        Shadows.shadowOf(AppTest.app()).setComponentNameAndServiceForBindService(
                new ComponentName(AppTest.app(), BootService.class), service.onBind(new Intent()));
        PowerMaxAct act = Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        idle();
        return act;
    }

    /** The sticky battery broadcast the system always holds. */
    static void battery(int level, int health) {
        AppTest.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_HEALTH, health));
    }

    static ShadowNotificationManager notes() {
        return Shadows.shadowOf((NotificationManager) AppTest.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String shownText(PowerMaxAct act) {
        TextSwitcher ts = act.findViewById(R.id.textspaceview);
        // Under Robolectric the switcher's latest text can sit in either child
        return ((TextView) ts.getChildAt(0)).getText() + "|" + ((TextView) ts.getChildAt(1)).getText();
    }

    static String toastText() {
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static Intent nextStarted() {
        return Shadows.shadowOf(AppTest.app()).getNextStartedActivity();
    }

    static void tap(android.app.Activity act, int id) {
        act.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tapStatusIconSavesPowerAndTapAgainRestores() {
        Context ctx = AppTest.app();
        ContentResolver cr = ctx.getContentResolver();
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        PowerMaxAct.getPowerMaxPrefs(ctx).edit().putString("selector", "MAX").commit();

        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        act.findViewById(R.id.statusicon).performClick();
        idle();

        assertTrue(prefs.getBoolean("phonemode", false));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(47, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(10000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertTrue(prefs.getBoolean("statewifi", false));
        assertTrue(prefs.getBoolean("stateblue", false));
        assertTrue(prefs.getBoolean("statesync", false));
        assertEquals(60000, prefs.getInt("statescreentimeout", 0));
        assertTrue(shownText(act).contains(ctx.getString(R.string.screentextlifeline)));
        Notification on = notes().getNotification(1);
        assertEquals(ctx.getString(R.string.statusbarnoteenabled), on.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ctx.getString(R.string.notetext), on.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((on.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        act.findViewById(R.id.statusicon).performClick();
        idle();

        assertFalse(prefs.getBoolean("phonemode", true));
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(60000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 0));

        assertTrue(notes().getAllNotifications().isEmpty());
        assertTrue(shownText(act).contains(ctx.getString(R.string.screentextnormal)));

        Cursor c = new HistoryDatabase(ctx).getReadableDatabase()
                .rawQuery("SELECT EVENT, SELECTOR FROM HISTORY ORDER BY TIMEDATE", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("GoLife MAX", c.getString(0) + " " + c.getString(1));
        c.moveToNext();
        assertEquals("GoNorm MAX", c.getString(0) + " " + c.getString(1));
        c.close();
    }

    @Test
    public void powerEntryRoundTripsAndDescribesEachType() {
        Context ctx = AppTest.app();
        PowerEntry perf = PowerEntry.parse(new PowerEntry(EntryType.Performance, 25, 24).toString());
        assertEquals("25,24", perf.toString());
        assertTrue(perf.isDataOrPerformance());
        assertEquals(String.format(ctx.getString(R.string.formatperfdata), 25, "24 minutes ago"), perf.describe(ctx));
        // Data: 12% used over 5 hours, 2.4% an hour, a full charge lasts 41 h 40 min
        PowerEntry data = PowerEntry.parse(new PowerEntry(EntryType.Data, 12, 5).toString());
        assertEquals("-2,12,5", data.toString());
        assertEquals(12, data.percentUsed);
        assertEquals(5, data.elapsedHours);
        String rate = String.format(ctx.getString(R.string.formatperfdatahours), 2.4f, 5, "\u0000");
        assertTrue(data.describe(ctx).startsWith(rate.substring(0, rate.indexOf('\u0000'))));
        assertTrue(data.describe(ctx), data.describe(ctx).contains("1 day"));
        assertEquals(ctx.getString(R.string.formatperfdatashort), new PowerEntry(EntryType.Data, 0, 5).describe(ctx));
        assertEquals(EntryType.Short, PowerEntry.parse("-1,-4").type);
        assertEquals(EntryType.NotApplicable, PowerEntry.parse(new PowerEntry(EntryType.NotApplicable, 0, 0).toString()).type);
        assertFalse(PowerEntry.parse("-1,-5").isDataOrPerformance());
        assertEquals(EntryType.Unknown, PowerEntry.parse("x,y").type);
        assertEquals(EntryType.Unknown, PowerEntry.parse("-2,12").type);
        assertEquals(ctx.getString(R.string.formatperfdatamissing), PowerEntry.parse("-1,-1").describe(ctx));
    }

    /** A battery broadcast's state as BatteryReceiver builds it. */
    static BatteryState state(int level, int status, int plugged) {
        return new BatteryState(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status), plugged);
    }

    @Test
    public void statsSampleIsValidOnlyForASteadyDischargeAfterTheChange() {
        // BatteryInfoThread passes the new state first, then the saved earlier one
        int dis = BatteryManager.BATTERY_STATUS_DISCHARGING;
        BatteryState saved = state(60, dis, 1);
        long start = saved.timestamp - 1;
        assertTrue(StatsStore.isValidSample(state(59, dis, 1), saved, start));
        assertTrue(StatsStore.isValidSample(state(59, BatteryManager.BATTERY_STATUS_NOT_CHARGING, 1),
                state(60, BatteryManager.BATTERY_STATUS_NOT_CHARGING, 1), start));
        assertFalse(StatsStore.isValidSample(state(61, dis, 1), saved, start));
        assertFalse(StatsStore.isValidSample(state(59, BatteryManager.BATTERY_STATUS_CHARGING,
                1), state(60, BatteryManager.BATTERY_STATUS_CHARGING, 1), start));
        assertFalse(StatsStore.isValidSample(state(59, dis, 0), saved, start));
        assertFalse(StatsStore.isValidSample(state(59, dis, 1), saved, saved.timestamp));
        assertTrue(StatsStore.isValidSample(state(10, dis, 1), state(90, dis, 1), start));
        assertFalse(StatsStore.isValidSample(state(9, dis, 1), state(50, dis, 1), start));
        assertFalse(StatsStore.isValidSample(state(50, dis, 1), state(91, dis, 1), start));
    }
}
