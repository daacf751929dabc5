package com.welronix.powermax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Listens for checks of the various auto checkboxes.
 * Either enables the appropriate trigger, or if more configuration
 *  is necessary, prompts the user with the appropriate sub-dialog.
 */
class AutoChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	
	/** Context to present dialogs and Toast messages with */
	private final Context context;
				
	/** Reference to the multi choice items that were checked */
	private final boolean[] choices;
	
	/** Pointer to the parent Automatic Settings dialog */
	final AutoSettings owner;
	
	AutoChoiceListener(AutoSettings owner,
					   Context context,
					   boolean[] choices) {
		this.owner = owner;
		this.context = context;
		this.choices = choices;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		
		// which follows the order of the choices built in AutoSettings.createDialog and of
		// R.array.automaticlabels.
		switch (which) {
		// There is one label for each order-specific entry in R.array.automaticlabels
		
		// Level Threshold Checkbox
		case 0:
			owner.handleThresholdToggle(isChecked, context, choices, (AlertDialog)dialog);
			if (isChecked) {
				// The service is enabled as soon as the box is ticked, before a level is chosen in
				// the slider.
				owner.enableService(context);
			}
			break;
		
		// Unplug Checkbox
		case 1:
			owner.setAutoUnplugged(isChecked, context);
			break;

		// Plug in Checkbox
		case 2:
			owner.setAutoPlugged(isChecked);
			
			// Plugged and full are mutually exclusive
			if (isChecked && owner.isAutoFullLevel()) {
				owner.setAutoFullLevel(false);
				owner.uncheckItem((AlertDialog)dialog, choices, 3);
			}
			
			if (isChecked) {
				owner.enableService(context);
				// BootService gets a REGISTER or UNREGISTER action that follows the checkbox
				// state.
				Intent intent = new Intent(context, BootService.class);
				intent.setAction("REGISTER");
				context.startService(intent);
			} else {
				Intent intent = new Intent(context, BootService.class);
				intent.setAction("UNREGISTER");
				context.startService(intent);
			}
			break;
			
		// Battery Full Checkbox
		case 3:
			owner.setAutoFullLevel(isChecked);
			
			// Plugged and full are mutually exclusive
			if (isChecked && owner.isAutoPlugged()) {
				owner.setAutoPlugged(false);
				owner.uncheckItem((AlertDialog)dialog, choices, 2);
			}
			
			if (isChecked) {
				owner.enableService(context);
			}
			break;

		// Auto On Checkbox
		case 4:
			owner.setAutoOn(isChecked);
			break;
			
		// Time-of-Day Checkbox
		case 5:
			owner.handleTimeToggle(isChecked, context, choices, (AlertDialog)dialog);
			break;
			
		// Unexpected item, dismiss the dialog
		default:
			// Any index outside 0–5 closes the dialog without changing settings.
			dialog.dismiss();
			break;
		}
	}
}
