/*
 * Saves the dim slider's value when its button is clicked, then closes the slider and the options
 * dialog and reopens a fresh options dialog so its label shows the new level.
 */
package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.welronix.control.PrefsUtils;

class DimSaveListener implements View.OnClickListener {
  final SettingsPrefs settings;
  private final SeekBar seekBar;
  private final Dialog dialog;
  private final AlertDialog alertDialog;
  private final Context context;

  DimSaveListener(SettingsPrefs settingsPrefs, SeekBar seekBar,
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
    // Adds 18 so progress 0 to 237 stores 18 to 255; the default progress 29 stores 47.
    int dimLevel = seekBar.getProgress() + 18;
    PrefsUtils.save(settings.getEditor().putInt("cdim", dimLevel));
    dialog.dismiss();
    alertDialog.dismiss();
    settings.createOptionsDialog(context).show();
  }
}
