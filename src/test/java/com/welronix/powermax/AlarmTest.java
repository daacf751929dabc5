/*
 * Runs the daily alarm from start to end. The user sets 07:30 in the main screen's auto panel, and
 * the test checks that a repeating daily alarm is scheduled. Firing the alarm starts
 * InstatiateActivity with source 20 and posts the "turned on" notification, and the mode then
 * turns on. Firing it again while the mode is on starts nothing. The helpers from ToggleWidgetTest
 * and BackgroundServiceTest prepare the prefs, wait for the mode and read the notification title.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void dailyAlarmSwitchesTheModeOn() throws Exception {
        Application app = AppTest.app();
        ToggleWidgetTest.useMainScreenOnce(app);
        SharedPreferences prefs = ToggleWidgetTest.prefs();
        // the user ticks "Every day at" in the auto panel and picks 07:30
        ActivityController<PowerMaxAct> screen = Robolectric.buildActivity(PowerMaxAct.class).setup();
        screen.get().findViewById(R.id.buttonauto).performClick();
        // Item 5 of the auto dialog is the time-of-day entry, and clicking it opens the time
        // picker.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The time is stored as minutes after midnight, so 07:30 is 7 × 60 + 30 = 450.
        assertEquals(450L, prefs.getLong("atim", -1));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Drains every activity started so far, so the later getNextStartedActivity sees only what
        // the alarm starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // the user leaves the app; the alarm goes off later
        screen.pause().stop();

        // the alarm goes off: the toggle starts (source 20) with the "turned on" note
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Intent toggle = shadowOf(app).getNextStartedActivity();
        assertEquals(InstatiateActivity.class.getName(), toggle.getComponent().getClassName());
        assertEquals(20, toggle.getIntExtra("chsrc", 0));
        assertEquals(app.getString(R.string.autoactnfo), BackgroundServiceTest.title(
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1)));
        Robolectric.buildActivity(InstatiateActivity.class, toggle).setup();
        ToggleWidgetTest.waitForMode(true);
        assertTrue(prefs.getBoolean("phonemode", false));
        assertEquals(20, prefs.getInt("lchsrc", 0));

        // the next day the mode is still on: the alarm leaves it so
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // With the mode already on, the second firing starts no activity and leaves no
        // "changingnow" flag behind.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.contains("changingnow"));
    }
}
