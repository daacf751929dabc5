package com.welronix.powermax;

import static com.welronix.powermax.Job02ModeToggleTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class Job05AutoTest {

    @Test
    public void autoButtonTriggersAndTimeOfDayAlarm() {
        PowerMaxAct act = startMain();
        SharedPreferences prefs = act.prefs;
        tap(act, R.id.buttonauto);
        AlertDialog auto = dialog();
        assertEquals(6, auto.getListView().getCount());

        Shadows.shadowOf(auto).clickOnItem(0);
        Job04OptionsTest.slide(R.id.timeoutSeekingBar, 15, R.id.timeoutbutton);
        assertEquals(20f, prefs.getFloat("atactlvl", 0f), 0f);
        auto = dialog();
        assertTrue(String.valueOf(auto.getListView().getAdapter().getItem(0)).contains("20%"));

        Shadows.shadowOf(auto).clickOnItem(1);
        assertTrue(prefs.getBoolean("atuf", false));
        Shadows.shadowOf(auto).clickOnItem(2);
        assertTrue(prefs.getBoolean("atpl", false));
        Intent register = Shadows.shadowOf(AppTest.app()).getNextStartedService();
        assertEquals("REGISTER", register.getAction());
        assertEquals(BootService.class.getName(), register.getComponent().getClassName());
        Shadows.shadowOf(auto).clickOnItem(3);
        assertTrue(prefs.getBoolean("atfl", false));
        assertFalse(prefs.getBoolean("atpl", true));
        assertFalse(auto.getListView().isItemChecked(2));
        Shadows.shadowOf(auto).clickOnItem(4);
        assertTrue(prefs.getBoolean("aton", false));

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
        assertEquals(AlarmReceiver.class.getName(), Shadows.shadowOf(alarm.operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(String.valueOf(dialog().getListView().getAdapter().getItem(5)).contains("07:30"));

        Shadows.shadowOf(dialog()).clickOnItem(5);
        assertEquals(-450L, prefs.getLong("atim", 0));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void thresholdsAndTimeOfDay() {
        SharedPreferences prefs = PowerMaxAct.getPowerMaxPrefs(AppTest.app());
        AutoSettings auto = new AutoSettings(prefs);
        assertFalse(auto.isBelowThreshold(1f));
        assertFalse(auto.isNearThreshold(1f));
        auto.setThreshold(true, 40f);
        assertTrue(auto.isBelowThreshold(40f));
        assertFalse(auto.isBelowThreshold(41f));
        assertTrue(auto.isNearThreshold(45f));
        assertFalse(auto.isNearThreshold(46f));
        auto.setThreshold(false, 0f);
        assertFalse(auto.hasThreshold());
        assertFalse(auto.isBelowThreshold(5f));

        assertFalse(auto.isAutoTimeSet());
        assertEquals("00:00", new TimeOfDay(prefs).toString());
        prefs.edit().putLong("atim", -(23 * 60 + 5)).commit();
        assertFalse(auto.isAutoTimeSet());
        TimeOfDay off = new TimeOfDay(prefs);
        assertEquals("23:05", off.toString());
        assertEquals(1385L, off.toMinutes());
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(new TimeOfDay(7, 30).getTriggerMillis());
        assertEquals(7, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(java.util.Calendar.MINUTE));
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR), at.get(java.util.Calendar.DAY_OF_YEAR));
    }
}
