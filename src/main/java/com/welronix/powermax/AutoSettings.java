package com.welronix.powermax;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Manager Class to hold the state for all available
 * automatic triggers
 */
public class AutoSettings {
	
	/** Private pointer to the preferences editor */
	private SharedPreferences.Editor editor = null;
	
	/** Pointer to global, persistent shared preferences */
	private final SharedPreferences prefs;
	
	/** Whether the time picker stored a time (set by AlarmTimeSetListener) */
	boolean alarmSet;
	
	/**
	 * Creates a new AutoSettings Manager
	 * 
	 * @param prefs Shared preferences to store settings in
	 */
	public AutoSettings(SharedPreferences prefs) {
		this.prefs = prefs;
	}
	
	/** @return Is the default on feature enabled? */
	public boolean isAutoOn() {
		return prefs.getBoolean("aton", false);
	}
	
	/** @return Is the plugged in action enabled? */
	public boolean isAutoPlugged() {
		return prefs.getBoolean("atpl", false);
	}
	
	/** @return Is the full level trigger enabled? */
	public boolean isAutoFullLevel() {
		return prefs.getBoolean("atfl", false);
	}
	
	/** @return Is the unplugged action enabled? */
	public boolean isAutoUnplugged() {
		return prefs.getBoolean("atuf", false);
	}
	
	/** @return Is an alarm time set? */
	public boolean isAutoTimeSet() {
		// A stored 0 (midnight) counts as set. Unchecking stores the negated minutes, so a
		// negative value means off while the time is kept for the next prompt; an off 00:00 is
		// removed.
		return -1 < prefs.getLong("atim", -1);
	}
	
	/** @return Is a battery level threshold set, and is the current level below it? */
	public boolean isBelowThreshold(float curLevel) {
		return isBelowLevel(curLevel, 0f);
	}
	
	/** @return Is a battery level threshold set, and is the current level near it? */
	public boolean isNearThreshold(float curLevel) {
		return isBelowLevel(curLevel, 5f);
	}
	
	/** @return Is a battery level threshold set, and is curLevel - margin - 1 below it? */
	private boolean isBelowLevel(float curLevel, float margin) {
		boolean isBelow = false;
		if (hasThreshold()) {
			try {
				// True when curLevel - margin - 1 is strictly below the stored threshold. With a
				// threshold of 40, a level of 40.5 is below (39.5 < 40). With margin 5, a level of
				// 45 is near (39) but 46 is not (40). The 40 default never applies because
				// hasThreshold guards the read.
				isBelow = (Float.compare(curLevel - margin - 1f, prefs.getFloat("atactlvl", 40f)) < 0);
			} catch (ClassCastException cce) {
				// getFloat throws ClassCastException when the key holds a non-float value; that
				// case reads as not below.
				isBelow = false;  // Shouldn't happen anyway, but just to be safe
			}
		}
		return isBelow;
	}
	
	/** @return Is an activation battery level threshold set? */
	public boolean hasThreshold() {
		return prefs.contains("atactlvl");
	}
	
	/**
	 * Sets, commits to storage, and returns the operating
	 *  success of the specified auto threshold level.
	 * 
	 * @param set Should the threshold be applied?
	 * @param level Target level, only used if set is true
	 */
	public boolean setThreshold(boolean set, float level) {
		// Unsetting removes the key rather than storing a sentinel, because hasThreshold only
		// tests whether the key is present.
		return (set ? getEditor().putFloat("atactlvl", level).commit() :
					  getEditor().remove("atactlvl").commit());
	}
	
	/**
	 * Sets, commits to storage, and returns the operating
	 *  success of the auto on action.
	 * 
	 * @param set Should the action be activated?
	 */
	public boolean setAutoOn(boolean set) {
		return getEditor().putBoolean("aton", set).commit();
	}
	
	/**
	 * Sets, commits to storage, and returns the operating
	 *  success of the auto plug in action.
	 * 
	 * @param set Should the action be activate?
	 */
	public boolean setAutoPlugged(boolean set) {
		return getEditor().putBoolean("atpl", set).commit();
	}
	
	/**
	 * Sets, commits to storage, and returns the operating
	 *  success of the auto full level trigger.
	 * 
	 * @param set Should the trigger be activated?
	 */
	public boolean setAutoFullLevel(boolean set) {
		return getEditor().putBoolean("atfl", set).commit();
	}
	
	/**
	 * Sets, commits to storage, and returns the operating
	 *  success of the auto unplug trigger.
	 * 
	 * @param set Should the trigger be activated?
	 * @param context Context to display Toast messages with, if necessary
	 */
	public boolean setAutoUnplugged(boolean set, Context context) {
		// The toast below is shown whether or not this commit succeeded.
		boolean isSet = getEditor().putBoolean("atuf", set).commit();
		notifyApplied(context);
		return isSet;
	}
	
	/**
	 * If phone activation mode is set, then notify the user of
	 *  a change to the auto activation settings.
	 * 
	 * @param context Toasts require a context to display them
	 */
	private void notifyApplied(Context context) {
		// Only phone activation mode gets the toast.
		if (StatusNotifier.readPhoneMode(prefs)) {
			StatusNotifier.makeToast(context,
					  R.string.autoappliedactive,
					  Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Clears all auto settings from shared preferences.
	 * Does not (un)check entries in the dialog.
	 */
	public void resetAll() {
		getEditor().remove("atfl")
				   .remove("atpl")
				   .remove("aton")
				   .remove("atuf")
				   .remove("atim")
				   .remove("atactlvl")
				   .commit();
	}
	
	/**
	 * Returns the preferences editor, creating it on first use
	 * @return The shared preferences editor
	 */
	final SharedPreferences.Editor getEditor() {
		// One editor is shared by this class and all its listeners. Any commit writes every edit
		// pending on it, including edits queued through another caller.
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}
	
	/**
	 * Set the appropriate labels of the auto checkboxes. Reads sub-options 
	 *  such as last stored alarm time or last configured threshold level
	 *  for display.
	 * 
	 * @param context Context to read the label resources from
	 * @return An array of the labels for the complex auto checkboxes, decorated
	 *  with current selected threshold level and current stored alarm time.
	 */
	private CharSequence[] getLabels(Context context) {
		
		Resources res = context.getResources();
		
		// Copied into a list so that entries can be changed
		List<String> autoLabels = new ArrayList<String>(
				Arrays.asList(res.getStringArray(R.array.automaticlabels)));
		
		// An off (negative) stored time still shows its hour and minute, because TimeOfDay uses
		// the absolute value.
		TimeOfDay alarmTime = new TimeOfDay(prefs);
		// Index 5 is the time-of-day entry and index 0 the threshold entry. These positions must
		// match the choices array in createDialog and the cases in AutoChoiceListener.
		autoLabels.set(5, autoLabels.get(5).concat(alarmTime.toString()));
		
		String percentString = "";
		try {
			// -1 marks no threshold. Only a positive level adds a suffix, with the fraction
			// truncated, e.g. 40.0 becomes "40%".
			float level = prefs.getFloat("atactlvl", -1f);
			if (Float.compare(level, 0f) > 0) {
				percentString = Integer.toString((int)level).concat("%");
			}
		}
		catch (ClassCastException cce) {}
		
		autoLabels.set(0, autoLabels.get(0).concat(percentString));
		
		// toArray allocates a new array of the list's size whenever the list holds more than one
		// element.
		return autoLabels.toArray(new CharSequence[]{""});
	}
	
	/**
	 * Sets up a new automatic settings dialog
	 * @param context The context to invoke the dialog with
	 * @return The new Automatic Settings Dialog ready to be shown
	 */
	public AlertDialog createDialog(Context context) {
		
		// Order is positional: 0 threshold, 1 unplugged, 2 plugged, 3 full, 4 on, 5 time. The
		// listener gets this same array and updates it in place.
		final boolean[] choices = { hasThreshold(),
									isAutoUnplugged(), isAutoPlugged(), 
								    isAutoFullLevel(), isAutoOn(), isAutoTimeSet() };
		AlertDialog.Builder autoDialogBuild = new AlertDialog.Builder(context);
		
		autoDialogBuild.setTitle(R.string.automatictitle);
		autoDialogBuild.setMultiChoiceItems(getLabels(context), choices,
										new AutoChoiceListener(this, context, choices));
		
		return autoDialogBuild.create();
	}
	
	/**
	 * Set or unset the battery level threshold to activate
	 *  at the next time the battery hits it
	 * 
	 * @param checked Whether the action is being checked
	 * @param context Show dialogs with the appropriate context
	 * @param choices Current choice states of the dialog
	 * @param autoDialog Auto choices dialog to redraw if necessary
	 */
	final boolean handleThresholdToggle(boolean checked,
								  Context context,
								  final boolean[] choices,
								  final AlertDialog autoDialog) {
		
		boolean commitStatus;
		if (checked) {
			// Not cancelable, so the only way out is OK, which commits the level and redraws the
			// parent.
			final Dialog sliderDialog = new Dialog(context);
			sliderDialog.setContentView(R.layout.timeout_dialog);
			sliderDialog.setTitle(R.string.autoactslidertitle);
			sliderDialog.setCancelable(false);
			
			final Button okButton = (Button)sliderDialog.findViewById(R.id.timeoutbutton);
			final SeekBar levelSelectSeekBar = (SeekBar)sliderDialog.findViewById(R.id.timeoutSeekingBar);
			final TextView levelSeekLabel = (TextView)sliderDialog.findViewById(R.id.timeoutvalue);
			
			// Progress 0–80 maps to 5–85% through the +5 offset in the seek and apply listeners,
			// so 35 shows as 40%.
			levelSelectSeekBar.setMax(80);
			levelSelectSeekBar.setKeyProgressIncrement(5);
			// Default to 40%
			levelSelectSeekBar.setProgress(35);
			
			levelSelectSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener(this, levelSeekLabel));
			levelSeekLabel.setText(Integer.toString(40).concat("%"));
			
			okButton.setOnClickListener(new ThresholdApplyListener(this, levelSelectSeekBar, sliderDialog, autoDialog, context));
			
			sliderDialog.show();
			// Returns true before anything is stored; the level is committed later by the apply
			// listener.
			commitStatus = true;
		}
		else {
			commitStatus = getEditor().remove("atactlvl").commit();
			// Redraw the dialog so the value sub-label changes
			autoDialog.dismiss();
			createDialog(context).show();
		}
		return commitStatus;
	}
	
	/**
	 * Enables the deferred task service when necessary
	 * @param context Context to show the Toast with
	 */
	final void enableService(Context context) {
		SettingsPrefs settings = new SettingsPrefs(prefs);
		// Only turns the service on, with a toast, when it was off; never turns it off.
		if (!settings.getService()) {
			settings.setService(true, context);
			StatusNotifier.makeToast(context, R.string.autoserviceon, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Prompts for a new time to activate at, or marks the stored
	 *  time as off and cancels the alarm when unchecked.
	 * 
	 * @param checked Whether the action is being checked
	 * @param context Show dialogs with the appropriate context
	 * @param choices Current choice states of the dialog
	 * @param autoDialog Auto choices dialog to redraw if necessary
	 */
	public boolean handleTimeToggle(boolean checked,
								 	Context context, 
								 	final boolean[] choices, 
								 	final AlertDialog autoDialog) {
		
		// Cleared before the picker opens, so the dismiss listener can tell whether onTimeSet ran
		// and committed.
		alarmSet = false;
		
		// Same request code and intent each time, so the PendingIntent cancelled below matches the
		// one the time listener scheduled.
		PendingIntent alarmSender = PendingIntent.getBroadcast(context,
									 1, new Intent(context, AlarmReceiver.class), 0);
		boolean committed;
		if (checked) {
			final AlarmTimeSetListener listener =
							new AlarmTimeSetListener(this, context, alarmSender);
					
			final TimeOfDay time = new TimeOfDay(prefs);
			
			TimePickerDialog alarmTimeDialog =
				new TimePickerDialog(context,
									listener,
									time.hour, time.minute, true);
			
			// Closing the picker without a time is handled by the dismiss listener, which unchecks
			// the box.
			alarmTimeDialog.setCancelable(false);
			alarmTimeDialog.setTitle(R.string.autotimetitle);
			alarmTimeDialog.setOnDismissListener(new AlarmDismissListener(this, autoDialog, context, time, choices));
			alarmTimeDialog.show();
			committed = true;
		}
		else {
			// Negating the absolute value keeps the time for prefilling the picker, and is
			// idempotent when the time is already off.
			committed = markTimeOff(Math.abs(prefs.getLong("atim", 0))).commit();
			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmSender);
		}
		return committed;
	}
	
	/**
	 * Marks the stored time as off: its minutes negated, or no time at all for 00:00, since -0
	 *  would read as set and an absent time prefills 00:00 anyway.
	 * @param minutes The time to keep, in minutes after midnight
	 * @return The editor holding the change, not yet committed
	 */
	final SharedPreferences.Editor markTimeOff(long minutes) {
		return minutes == 0 ? getEditor().remove("atim") : getEditor().putLong("atim", -minutes);
	}
	
	/**
	 * Utility method for the auto dialog and its sub dialogs to
	 *  uncheck a multi-choice dialog item when the user cancelled
	 *  additional configuration or another option excludes it.
	 *  
	 * @param choices The parent choice dialog
	 * @param checks The ticks both in the UI and the internal array
	 * @param index Which checkbox to uncheck
	 */
	final void uncheckItem(AlertDialog choices, boolean[] checks, int index) {
		    // Updates both the visible list and the backing array, so later redraws and listeners
		    // agree.
		    choices.getListView().setItemChecked(index, false);
		    checks[index] = false;
	}
}
