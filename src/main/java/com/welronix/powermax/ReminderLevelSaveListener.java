/*
 * Saves the reminder slider's value as a float under atabl, then closes the slider and the options
 * dialog and shows a rebuilt options dialog whose reminder label carries the new percent.
 */
package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.welronix.control.PrefsUtils;

class ReminderLevelSaveListener implements View.OnClickListener {
  final SettingsPrefs settings;
  private final SeekBar seekBar;
  private final Dialog dialog;
  private final AlertDialog alertDialog;
  private final Context context;

  ReminderLevelSaveListener(SettingsPrefs settingsPrefs, SeekBar seekBar,
      Dialog dialog, AlertDialog alertDialog, Context context) {
    super();
    this.settings = settingsPrefs;
    this.seekBar = seekBar;
    this.dialog = dialog;
    this.alertDialog = alertDialog;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    // Adds 5 so progress 0 to 90 stores 5 to 95, matching the shown percent; progress 35 stores
    // 40.
    float progress = seekBar.getProgress() + 5;
    PrefsUtils.save(settings.getEditor().putFloat("atabl", progress));
    dialog.dismiss();
    alertDialog.dismiss();
    settings.createOptionsDialog(context).show();
  }
}
