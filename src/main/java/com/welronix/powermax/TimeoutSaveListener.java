/*
 * Saves the timeout slider's value in seconds under ctimo, then closes the slider and the options
 * dialog and reopens a fresh options dialog.
 */
package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.welronix.control.PrefsUtils;

class TimeoutSaveListener implements View.OnClickListener {
  final SettingsPrefs settings;
  private final SeekBar seekBar;
  private final Dialog dialog;
  private final AlertDialog alertDialog;
  private final Context context;

  TimeoutSaveListener(SettingsPrefs settingsPrefs, SeekBar seekBar,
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
    // Adds 5 so progress 0 to 115 stores 5 to 120, matching ValueSeekListener's label; the initial
    // progress 10 stores 15.
    int progress = seekBar.getProgress() + 5;
    PrefsUtils.save(settings.getEditor().putInt("ctimo", progress));
    dialog.dismiss();
    alertDialog.dismiss();
    settings.createOptionsDialog(context).show();
  }
}
