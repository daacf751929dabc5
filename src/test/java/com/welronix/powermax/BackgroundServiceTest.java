/*
 * Drives BootService under Robolectric the way the system would, using sticky battery broadcasts,
 * a boot broadcast whose started service is built and started by hand, screen and unlock
 * broadcasts, and commands sent through the same ServiceController. The helpers share the
 * application's sticky battery state and its queues of started services and activities, so each
 * step reads the next started intent right after the broadcast that should cause it. Every
 * automatic change is checked by the chsrc extra of the InstatiateActivity intent: 22 for the
 * battery level, 21 for screen off and unlock, and 20 for plugging in.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * Level is a percentage because the scale is fixed at 100. The status follows plugged, so 0
     * gives discharging and any other value, such as BATTERY_PLUGGED_AC, gives charging.
     */
    static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0 ? BatteryManager.BATTERY_STATUS_DISCHARGING
                        : BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /** The system's sticky battery broadcast, three minutes after the previous one. */
    static void sendBattery(Application app, int level, int plugged) {
        // The clock moves first, so delayed work due in that gap runs before the new state is
        // sent. The idle after sending delivers the broadcast to registered receivers.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        app.sendStickyBroadcast(battery(level, plugged));
        ShadowLooper.idleMainLooper();
    }

    /** BOOT_COMPLETED as the system sends it; the service the receiver starts, created and started. */
    static ServiceController<BootService> boot(Application app) {
        // Drains start requests left from earlier steps, so the intent read below is the one the
        // boot broadcast caused.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), start.getComponent().getClassName());
        // This start uses id 1, and later commands on the same controller continue with 2, 3 and
        // 4.
        return Robolectric.buildService(BootService.class, start).create().startCommand(0, 1);
    }

    static String title(Notification note) {
        // String.valueOf turns a missing title into the text null, so an absent title fails the
        // comparison instead of throwing.
        return String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootStartsServiceWhichWarnsActivatesAndSamples() throws Exception {
        Application app = AppTest.app();
        AppTest.acceptEula();
        SharedPreferences prefs = ToggleWidgetTest.prefs();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The 60% discharging state is made sticky before boot, so it is already held when the
        // service starts.
        app.sendStickyBroadcast(battery(60, 0));
        BootService service = boot(app).get();

        // low battery: under the reminder level the low-battery note is posted, a sample is stored
        sendBattery(app, 30, 0);
        // The stored sample is waited for before the notification is read.
        ToggleWidgetTest.waitFor(() -> prefs.contains("lastbattinfo"));
        // Notification 1009 carries the template filled with the level, here 30.
        assertEquals(String.format(app.getString(R.string.autoactnotedetailtemplate), 30), title(notes.getNotification(1009)));
        assertTrue(prefs.contains("lastbattinfo"));

        // with an activation level set, the next broadcast below it starts the toggle (source 22)
        new AutoSettings(prefs).setThreshold(true, 40f);
        // 29 is under the 40 just set, so this broadcast is the one that activates.
        sendBattery(app, 29, 0);
        Intent toggle = shadowOf(app).getNextStartedActivity();
        assertEquals(InstatiateActivity.class.getName(), toggle.getComponent().getClassName());
        assertEquals(22, toggle.getIntExtra("chsrc", 0));
        // Activating removes the low-battery note and posts the mode note under id 1.
        assertNull(notes.getNotification(1009));
        assertEquals(app.getString(R.string.autoactnfo), title(notes.getNotification(1)));
        assertNotNull(service);
    }

    @Test
    public void screenOffWithUnplugTriggerActivatesUnlockAndPlugInTurnOff() throws Exception {
        Application app = AppTest.app();
        ToggleWidgetTest.useMainScreenOnce(app);
        SharedPreferences prefs = ToggleWidgetTest.prefs();
        new AutoSettings(prefs).setAutoUnplugged(true, app);
        app.sendStickyBroadcast(battery(60, 0));
        ServiceController<BootService> controller = boot(app);
        BootService service = controller.get();
        ToggleWidgetTest.bindBootService(app, service);

        // UNREGISTER stops the screen watch, REGISTER starts it again
        controller.withIntent(new Intent(app, BootService.class).setAction("UNREGISTER")).startCommand(0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // With the watch unregistered, a screen-off broadcast starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        controller.withIntent(new Intent(app, BootService.class).setAction("REGISTER")).startCommand(0, 3);

        // screen off: the service goes foreground with the pending note, five minutes on the mode goes on
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent pending = shadowOf(app).getNextStartedService();
        assertEquals("PENDACT", pending.getAction());
        // The PENDACT intent is fed back as the next command, which puts the service in the
        // foreground.
        controller.withIntent(pending).startCommand(0, 4);
        assertEquals(app.getString(R.string.autoacttlock), title(shadowOf(service).getLastForegroundNotification()));
        // Five minutes of clock run the delayed activation, and the foreground state is left as it
        // fires.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        Intent on = shadowOf(app).getNextStartedActivity();
        assertEquals(21, on.getIntExtra("chsrc", 0));
        assertTrue(shadowOf(service).isForegroundStopped());
        // Running the activity performs the toggle and records 21 as the last change source.
        Robolectric.buildActivity(InstatiateActivity.class, on).setup();
        ToggleWidgetTest.waitForMode(true);
        assertEquals(21, prefs.getInt("lchsrc", 0));

        // unlocking turns it off again, and so does plugging in with the plug-in trigger
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        Intent off = shadowOf(app).getNextStartedActivity();
        assertEquals(InstatiateActivity.class.getName(), off.getComponent().getClassName());
        assertEquals(21, off.getIntExtra("chsrc", 0));
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(app.getString(R.string.autooffinfo), title(notes.getNotification(1)));
        new AutoSettings(prefs).setAutoPlugged(true);
        // Plugging into AC with the plug-in trigger on gives source 20.
        sendBattery(app, 50, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(20, shadowOf(app).getNextStartedActivity().getIntExtra("chsrc", 0));
    }
}
