/*
 * Builds a fresh options dialog from the screen's SettingsPrefs on each click, so its checks and
 * labels reflect the current stored values; in phone mode only a long sorryNotWhenOn toast
 * appears.
 */
package com.welronix.powermax;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * The options dialog is refused while phone mode is on.
 */
class GuardedClickListener implements View.OnClickListener {
	final SelectorScreen activity;
	private final Context context;

	GuardedClickListener(SelectorScreen selectorScreen, Context context) {
		super();
		this.activity = selectorScreen;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (activity.isPhoneMode()) {
			StatusNotifier.makeToast(context,
					R.string.sorryNotWhenOn, Toast.LENGTH_LONG).show();
		} else {
			activity.settingsStore.createOptionsDialog(context).show();
		}
	}
}
