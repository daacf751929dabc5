package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.welronix.control.PrefsUtils;

/**
 * Commits the user's selected threshold on button click.
 */
class ThresholdApplyListener implements View.OnClickListener {
	private final SeekBar bar;
	private final Dialog dialog;
	private final AlertDialog parentDialog;
	private final Context context;
	
	/** Pointer to the parent Automatic Settings Dialog */
	final AutoSettings owner;
	
	ThresholdApplyListener(AutoSettings owner,
							SeekBar bar,
							Dialog dialog,
							AlertDialog parentDialog,
							Context context) {
		this.owner = owner;
		this.bar = bar;
		this.dialog = dialog;
		this.parentDialog = parentDialog;
		this.context = context;
	}
	
	@Override
	public void onClick(View view) {
		// Seek bar progress is offset by 5 from the percentage
		int progress = bar.getProgress() + 5;
		// Stored as a float under the key that hasThreshold and isBelowLevel read; progress 35
		// saves 40.0.
		PrefsUtils.save(owner.getEditor().putFloat(
										"atactlvl",
										progress));
		
		dialog.dismiss();
		
		// Redraw the dialog to reflect the
		//  final threshold selection
		parentDialog.dismiss();
		// The new dialog rebuilds its choices from preferences, so the threshold box shows checked
		// with its percentage.
		owner.createDialog(context).show();
	}
}
