/*
 * Handles a choice in the profile selector dialog. It logs an analytics event, then either maps
 * the pressed item to a profile or toggles the automatic-on-unplug setting. A changed profile is
 * saved and announced, and every choice closes the dialog and finishes the activity.
 */
package com.welronix.powermax;

import android.content.DialogInterface;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

class SelectorClickListener implements DialogInterface.OnClickListener {

	SelectorClickListener (SelectorActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		FlurryAgent.logEvent("com.welronix.powermax.SelectorActivity");
		
		PowerProfile oldProfile = this.activity.selectedMode;

		// Items 0, 1 and 3 map to MAX, STD and CUSTOM. The default branch catches 2 and any other
		// value, giving MIN. The neutral button leaves selectedMode unchanged, so nothing is saved
		// after it.
		switch (which) {
		
		case DialogInterface.BUTTON_NEUTRAL:
			
			this.activity.autoLockSetting.setAutoUnplugged(! this.activity.autoLockSetting.isAutoUnplugged(), this.activity);
			StatusNotifier.makeToast(this.activity, R.string.automaticbutton, Toast.LENGTH_LONG).show();
			break;

		case 3:
			
			this.activity.selectedMode = PowerProfile.fromType(this.activity.appPrefs, this.activity.prefs, ProfileType.CUSTOM); 
			break;

			
		case 0:
			
			this.activity.selectedMode = PowerProfile.fromType(this.activity.appPrefs, this.activity.prefs, ProfileType.MAX);
			break;
			
		case 1:
			
			this.activity.selectedMode = PowerProfile.fromType(this.activity.appPrefs, this.activity.prefs, ProfileType.STD);
			break;
			
		default:
			
			this.activity.selectedMode = PowerProfile.fromType(this.activity.appPrefs, this.activity.prefs, ProfileType.MIN);
			break;
		}

		// Only a real change is saved. "selector" gets the constant name that PowerProfile's
		// string constructor parses, and the widget and toast are refreshed.
		if (! this.activity.selectedMode.isSameAs(oldProfile)) {
			
			this.activity.prefs.edit()
				.putString("selector", this.activity.selectedMode.toString())
				.commit();

			WidgetApp.requestUpdate(this.activity);
			StatusNotifier.makeToast(this.activity, this.activity.selectedMode.getLabelResId(), Toast.LENGTH_LONG).show();
		}
		
		// This runs for every button, the neutral one included.
		this.activity.selectorDialog.dismiss();
		this.activity.finish();
	}
	
    private final SelectorActivity activity;
}
