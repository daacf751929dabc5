package com.welronix.powermax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welronix.control.PrefsUtils;

/**
 * Listens for the dismissal of an alarm prompt.  If the
 *  user selected a time, then the parent dialog is redrawn,
 *  and if the user canceled out, then the stored time is
 *  marked as off and the time checkbox is unchecked.
 */
class AlarmDismissListener implements DialogInterface.OnDismissListener {
	/** The time of day as was previously set or default */
	private final TimeOfDay time;
	
	/** Context to redraw the parent dialog with */
	private final Context context;
	
	/** Pointer to the parent Auto Settings Dialog's choices */
	private final boolean[] choices;
	
	/** Parent Automatic Settings dialog to redraw (if necessary) */
	private final AlertDialog parentDialog;
	
	/** Pointer to the Automatic Settings object */
	final AutoSettings owner;
	
	AlarmDismissListener(AutoSettings owner,
						 AlertDialog parentDialog,
						 Context context,
						 TimeOfDay time,
						 boolean[] choices) {
		this.owner = owner;
		this.parentDialog = parentDialog;
		this.context = context;
		this.time = time;
		this.choices = choices;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// alarmSet stays false when the picker closes without onTimeSet, or when the commit
		// failed.
		if (owner.alarmSet) {
			
			// Redraw the parent dialog so the time label updates
			
			parentDialog.dismiss();
			owner.createDialog(context).show();
		}
		else {
			// Time toggle code sets negative time value when off
			PrefsUtils.save(owner.markTimeOff(time.toMinutes()));
			// The previous time is negated, e.g. 450 becomes -450, so it still prefills the
			// picker (an absent time prefills 00:00). The time box is then unchecked in both the
			// list and the array.
			owner.uncheckItem(parentDialog, choices, 5);
		}
	}
}
