package com.welronix.powermax;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * Listens for a time selection, commits it to memory
 *  and schedules the daily alarm.
 */
class AlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	/** Context object to bind to this alarm */
	private final Context context;
	
	/** Pending intent containing an alarm */
	private final PendingIntent alarmSender;
	
	/** Pointer to the parent automatic settings object */
	final AutoSettings owner;
	
	AlarmTimeSetListener(AutoSettings owner, Context context, PendingIntent alarmSender) {
		
		this.owner = owner;
		this.context = context;
		this.alarmSender = alarmSender;
	}
	
	@Override
	public void onTimeSet(TimePicker timePicker, int hour, int minute) {
		TimeOfDay time = new TimeOfDay(hour, minute);
		// Stored as minutes after midnight, e.g. 07:30 becomes 450. The commit result tells the
		// dismiss listener whether a time was saved.
		owner.alarmSet = (owner.getEditor().putLong("atim", time.toMinutes()).commit());
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Triggers at the next such moment (tomorrow when it has already passed today), then daily.
		manager.setRepeating(AlarmManager.RTC_WAKEUP,
							 time.getTriggerMillis(),
							 AlarmManager.INTERVAL_DAY, alarmSender);
	}
}
