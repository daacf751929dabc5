/*
 * Each click builds a new AutoSettings over the screen's shared preferences and shows the dialog
 * it creates, so nothing is cached between clicks.
 */
package com.welronix.powermax;

import android.content.Context;
import android.view.View;

class OpenPanelClickListener implements View.OnClickListener {
	final SelectorScreen activity;
	private final Context context;

	OpenPanelClickListener(SelectorScreen selectorScreen, Context context) {
		super();
		this.activity = selectorScreen;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		new AutoSettings(activity.prefs).createDialog(context).show();
	}
}
