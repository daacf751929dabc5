/*
 * Routes each tap in the dialog built by SettingsPrefs.createOptionsDialog to a setter by item
 * index 0 to 9, the same order as its checked-items array; any other index closes the dialog.
 */
package com.welronix.powermax;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

class OptionsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final SettingsPrefs settings;
	private final Context context;

	OptionsChoiceListener(SettingsPrefs settings, Context context) {
		super();
		this.settings = settings;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		switch (which) {
		case 0:
			settings.setSbarNote(isChecked);
			break;
		case 1:
			// Items 1, 4 and 5 open slider dialogs or clear a stored value, so the dialog is cast
			// to AlertDialog for the handler to dismiss and rebuild it.
			settings.handleReminderChoice(isChecked, context, (AlertDialog) dialog);
			break;
		case 2:
			settings.setPlays(isChecked);
			break;
		case 3:
			settings.setVibra(isChecked);
			break;
		case 4:
			settings.handleDimChoice(isChecked, context, (AlertDialog) dialog);
			break;
		case 5:
			settings.handleTimeoutChoice(isChecked, context, (AlertDialog) dialog);
			break;
		case 6:
			settings.setAnim(isChecked);
			break;
		case 7:
			settings.setUpdateNag(isChecked);
			break;
		case 8:
			// Passing the context lets SettingsPrefs start or stop BootService as well as store
			// the flag.
			settings.setService(isChecked, context);
			if (!isChecked) { // turning the service off also turns off these options
				AutoSettings autoSettings = new AutoSettings(settings.prefs);
				autoSettings.setAutoPlugged(false);
				autoSettings.setAutoFullLevel(false);
			}
			break;
		case 9:
			settings.setSfwf(isChecked);
			break;
		default:
			dialog.dismiss();
			break;
		}
	}
}
