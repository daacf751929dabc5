package com.welronix.powermax;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows progress plus 5 as a percent, the same offset ReminderLevelSaveListener saves. For
 * example, progress 35 shows 40%.
 */
class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
  final SettingsPrefs settings;
  private final TextView label;

  PercentSeekListener(SettingsPrefs settingsPrefs, TextView label) {
    super();
    this.settings = settingsPrefs;
    this.label = label;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    label.setText(Integer.toString(progress + 5).concat("%"));
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
