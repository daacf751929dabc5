package com.welronix.powermax;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Listens for progress changes on the battery level threshold slider.
 * Displays progress in percentage amount, that is also used to set
 *  the battery level threshold.
 */
class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
	/** Label showing the selected percentage */
	private final TextView label;
	
	/** Pointer to the parent Auto Settings object */
	final AutoSettings owner;
		
	ThresholdSeekListener(AutoSettings owner, TextView label) {
		this.owner = owner;
		this.label = label;
	}
	
	/**
	 * Must use the same +5 offset as ThresholdApplyListener, so the percentage shown is the one
	 * stored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		// Display the progress offset by 5, between 5-85
		label.setText(Integer.toString(progress + 5).concat("%"));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {}
}
