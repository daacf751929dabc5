/*
 * Feeds the boot service timed battery broadcasts to build one normal-mode and one power-saving
 * discharge sample. It then checks the improvement ratio computed from them, the percentage in the
 * status notification and the session text the main screen hands to the history screen. Time moves
 * by idling the main looper forward, and each broadcast is awaited until lastbattinfo changes, so
 * samples are stored in order.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welronix")
public class StatisticsTest {

    /** A discharging battery broadcast minutes after the last; waits until BatteryInfoThread has stored it. */
    static void drain(Application app, SharedPreferences prefs, int minutes, int level) throws InterruptedException {
        // Taken before the broadcast so the wait can tell a newly stored record from the old one;
        // with the empty default, a first record also counts as a change.
        String before = prefs.getString("lastbattinfo", "");
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        app.sendStickyBroadcast(BackgroundServiceTest.battery(level, 0));
        ToggleWidgetTest.waitFor(() -> !Objects.equals(before, prefs.getString("lastbattinfo", "")));
    }

    @Test
    public void samplesGiveTheSavingShownInStatusNoteAndAfterReturnToNormal() throws Exception {
        Application app = AppTest.app();
        ToggleWidgetTest.useMainScreenOnce(app);
        SharedPreferences prefs = ToggleWidgetTest.prefs();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        app.sendStickyBroadcast(BackgroundServiceTest.battery(90, 0));
        BootService service = BackgroundServiceTest.boot(app).get();
        ToggleWidgetTest.bindBootService(app, service);

        // normal mode: 31% in 31 minutes
        drain(app, prefs, 3, 90);
        // From 90 to 59 in 31 minutes is 31 points at one point a minute, which completes one
        // normal sample.
        drain(app, prefs, 31, 59);
        assertEquals(1L, prefs.getLong("normalstats_count", 0));
        // power saving: 31% in 62 minutes
        PowerMaxAct main = Robolectric.buildActivity(PowerMaxAct.class).setup().get();
        View icon = main.findViewById(R.id.statusicon);
        icon.performClick();
        ToggleWidgetTest.waitForMode(true);
        drain(app, prefs, 3, 58);
        // From 58 to 27 in 62 minutes is the same 31 points at half that rate.
        drain(app, prefs, 62, 27);
        assertEquals(1L, prefs.getLong("lifestats_count", 0));
        // The ratio of the two durations, 62 / 31 = 2.0, is required within 0.01.
        assertEquals(2.0, StatsStore.computeImprovement(prefs), 0.01);
        // the status note tells the gain: (2 - 1) * 20 steps of 5%
        ToggleWidgetTest.waitFor(() -> prefs.getBoolean("note_has_pct", false));
        Notification status = shadowOf(nm).getNotification(1);
        // Notification 1 is read only after note_has_pct is set, so its text already carries the
        // percentage 100.
        assertEquals(String.format(app.getString(R.string.notetextwithdata), 100),
                String.valueOf(status.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // back to normal: the main screen's session text tells the estimate
        icon.performClick();
        ToggleWidgetTest.waitForMode(false);
        // Empties the intents started by the toggles so that the next one read is the history
        // screen's.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.textspaceview).performClick();
        String session = shadowOf(app).getNextStartedActivity().getStringExtra("histinfo");
        // Only the formatted text up to its first colon must match the start of the session text;
        // what follows is not checked, and the session text is the failure message.
        assertTrue(session, session.startsWith(String.format(app.getString(R.string.formatperfdata), 100, "").split(":")[0] + ":"));
    }
}
