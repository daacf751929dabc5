/*
 * Keeps a label in step with a seek bar, showing progress plus 5 with no unit, the same offset
 * TimeoutSaveListener stores; progress 0 shows 5 and 115 shows 120.
 */
package com.welronix.powermax;

import android.widget.SeekBar;
import android.widget.TextView;

class ValueSeekListener implements SeekBar.OnSeekBarChangeListener {
  final SettingsPrefs settings;
  private final TextView label;

  ValueSeekListener(SettingsPrefs settingsPrefs, TextView labelTV) {
    super();
    this.settings = settingsPrefs;
    this.label = labelTV;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    label.setText(Integer.toString(progress + 5));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
