/*
 * Asks the PowerMaxAct given at construction to show its dialog with id 3 on every click.
 */
package com.welronix.powermax;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
	final SelectorScreen activity;
	private final PowerMaxAct powerMaxAct;

	ShowDialogClickListener(SelectorScreen selectorScreen, PowerMaxAct pma) {
		super();
		this.activity = selectorScreen;
		this.powerMaxAct = pma;
	}

	@Override
	public void onClick(View v) {
		powerMaxAct.showDialog(3);
	}
}
