package com.welronix.powermax;

import android.content.Context;
import android.view.View;

/**
 * The options dialog is refused while the activity is active. A duration of 1 matches
 * Toast.LENGTH_LONG.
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
					R.string.sorryNotWhenOn, 1).show();
		} else {
			activity.settingsStore.createOptionsDialog(context).show();
		}
	}
}
