package com.welronix.powermax;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The profile chooser that the widget's text opens: a dialog of the four profiles plus a neutral
 * button for auto-on-unplug. SelectorClickListener applies the choice; back closes it.
 */
public class SelectorActivity extends Activity implements DialogInterface.OnCancelListener {

	PowerProfile selectedMode;
	AutoSettings autoLockSetting;
	SharedPreferences appPrefs;
	SharedPreferences prefs;
	AlertDialog selectorDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
		appPrefs = PowerMaxAct.getPowerMaxPrefs(this);
		autoLockSetting = new AutoSettings(prefs);
		try {
			selectedMode = PowerProfile.fromName(appPrefs, prefs.getString("selector", "x"));
		} catch (IllegalArgumentException iae) {
			selectedMode = PowerProfile.fromType(appPrefs, prefs, ProfileType.MIN);
		}
		// Labels in ProfileType order, which is the order of getLabelIndex and of the listener's cases.
		final ProfileType[] types = ProfileType.values();
		final CharSequence[] labels = new CharSequence[types.length];
		for (int i = 0; i < types.length; i++) {
			labels[i] = new PowerProfile(types[i]).getLabel(this);
		}
		final SelectorClickListener listener = new SelectorClickListener(this);
		selectorDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setSingleChoiceItems(labels, selectedMode.getLabelIndex(), listener)
			.setNeutralButton(getResources().getStringArray(R.array.automaticlabels)[1], listener)
			.setOnCancelListener(this)
			.create();
		selectorDialog.show();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
