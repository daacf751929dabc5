package com.welronix.powermax;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Shows progress plus 5 as a percent, the same offset TransparencySaveListener saves. For example,
 * progress 35 shows 40%.
 */
class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
  final SettingsPrefs settings;
  private final TextView label;

  PercentSeekListener(SettingsPrefs settingsPrefs, TextView labelTV) {
    super();
    this.settings = settingsPrefs;
    this.label = labelTV;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,
      boolean fromUser) {
    label.setText(new StringBuilder(String.valueOf(Integer
        .toString(progress + 5))).append('%').toString());
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
