/*
 * Tests the automatic settings in two ways. The first test taps through the main screen's six-item
 * auto dialog using the static helpers from ModeToggleTest, and checks the stored prefs, the
 * reopened dialog and the scheduled alarm. The second test calls AutoSettings and TimeOfDay
 * directly to check the threshold comparisons and the stored time. The time of day lives in "atim"
 * as minutes after midnight, and a negative value keeps the time while it is unticked.
 */
package com.welronix.powermax;

import static com.welronix.powermax.ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoTest {

    @Test
    public void autoButtonTriggersAndTimeOfDayAlarm() {
        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        tap(act, R.id.buttonauto);
        AlertDialog auto = dialog();
        assertEquals(6, auto.getListView().getCount());

        Shadows.shadowOf(auto).clickOnItem(0);
        OptionsTest.slide(R.id.timeoutSeekingBar, 15, R.id.timeoutbutton);
        // The slider stores its progress plus 5, so progress 15 is saved as 20 and the dialog
        // label shows "20%".
        assertEquals(20f, prefs.getFloat("atactlvl", 0f), 0f);
        auto = dialog();
        assertTrue(String.valueOf(auto.getListView().getAdapter().getItem(0)).contains("20%"));

        Shadows.shadowOf(auto).clickOnItem(1);
        assertTrue(prefs.getBoolean("atuf", false));
        Shadows.shadowOf(auto).clickOnItem(2);
        assertTrue(prefs.getBoolean("atpl", false));
        // Ticking item 2 ("atpl") asks BootService to register by sending the REGISTER action.
        Intent register = Shadows.shadowOf(AppTest.app()).getNextStartedService();
        assertEquals("REGISTER", register.getAction());
        assertEquals(BootService.class.getName(), register.getComponent().getClassName());
        Shadows.shadowOf(auto).clickOnItem(3);
        assertTrue(prefs.getBoolean("atfl", false));
        // Items 3 and 2 exclude each other: ticking "atfl" clears "atpl" and unchecks its row.
        assertFalse(prefs.getBoolean("atpl", true));
        assertFalse(auto.getListView().isItemChecked(2));
        Shadows.shadowOf(auto).clickOnItem(4);
        assertTrue(prefs.getBoolean("aton", false));

        // A fresh install's picker (00:00) cancelled: the reopened dialog shows no time set
        Shadows.shadowOf(auto).clickOnItem(5);
        ((TimePickerDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        auto.dismiss();
        tap(act, R.id.buttonauto);
        auto = dialog();
        // Cancelling the picker stores nothing, so on a fresh install item 5 stays unchecked.
        assertFalse(auto.getListView().isItemChecked(5));

        Shadows.shadowOf(auto).clickOnItem(5);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(7, 30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(450L, prefs.getLong("atim", 0));
        ShadowAlarmManager alarms = Shadows.shadowOf(
                (AlarmManager) AppTest.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        long wait = alarm.triggerAtTime - Calendar.getInstance().getTimeInMillis();
        // The first trigger falls within the next day, and the one-minute slack covers a run in
        // the same minute as 07:30.
        assertTrue(wait > -60000 && wait <= AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmReceiver.class.getName(), Shadows.shadowOf(alarm.operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(String.valueOf(dialog().getListView().getAdapter().getItem(5)).contains("07:30"));

        Shadows.shadowOf(dialog()).clickOnItem(5);
        // Unticking negates the stored minutes to -450, which keeps 07:30 for later, and it
        // cancels the alarm.
        assertEquals(-450L, prefs.getLong("atim", 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void thresholdsAndTimeOfDay() {
        SharedPreferences prefs = PowerMaxAct.getPowerMaxPrefs(AppTest.app());
        AutoSettings auto = new AutoSettings(prefs);
        assertFalse(auto.isBelowThreshold(1f));
        assertFalse(auto.isNearThreshold(1f));
        // With the threshold at 40, any level of 40 or less counts as below and up to 45 counts as
        // near, so 41 is not below and 46 is not near.
        auto.setThreshold(true, 40f);
        assertTrue(auto.isBelowThreshold(40f));
        assertFalse(auto.isBelowThreshold(41f));
        assertTrue(auto.isNearThreshold(45f));
        assertFalse(auto.isNearThreshold(46f));
        auto.setThreshold(false, 0f);
        // Turning the threshold off makes any level read as not below.
        assertFalse(auto.hasThreshold());
        assertFalse(auto.isBelowThreshold(5f));

        assertFalse(auto.isAutoTimeSet());
        assertEquals("00:00", new TimeOfDay(prefs).toString());
        // A negative value is a time that is kept but not active: it reads as 23:05, which is 23 ×
        // 60 + 5 = 1385 minutes.
        prefs.edit().putLong("atim", -(23 * 60 + 5)).commit();
        assertFalse(auto.isAutoTimeSet());
        TimeOfDay off = new TimeOfDay(prefs);
        assertEquals("23:05", off.toString());
        assertEquals(1385L, off.toMinutes());
        // Unticking a set 00:00 leaves no time set
        prefs.edit().putLong("atim", 0).commit();
        // A stored 0 counts as a set 00:00, unlike the missing key of a fresh install.
        assertTrue(auto.isAutoTimeSet());
        auto.handleTimeToggle(false, AppTest.app(), null, null);
        assertFalse(auto.isAutoTimeSet());

        // The next such moment: a minute ago is tomorrow, two minutes ahead is today
        Calendar at = Calendar.getInstance();
        // One minute ago has already passed today, so its next trigger is tomorrow, between 23 and
        // 24 hours ahead.
        at.add(Calendar.MINUTE, -1);
        long wait = new TimeOfDay(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)).getTriggerMillis()
                - Calendar.getInstance().getTimeInMillis();
        assertTrue(wait > 23 * 3600000L && wait <= 24 * 3600000L);
        // Adding 3 minutes gives a time 2 minutes ahead, which triggers today within 3 minutes.
        at.add(Calendar.MINUTE, 3);
        wait = new TimeOfDay(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)).getTriggerMillis()
                - Calendar.getInstance().getTimeInMillis();
        assertTrue(wait > 0 && wait <= 3 * 60000L);
    }
}
