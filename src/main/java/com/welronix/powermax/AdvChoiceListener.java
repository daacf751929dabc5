/*
 * Handles taps in a multi-choice dialog of six control toggles, writing each change straight to
 * the screen's settings store by item index 0 to 5; any other index closes the dialog.
 */
package com.welronix.powermax;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

class AdvChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
  final SelectorScreen activity;
  /**
   * Checked-state array shared with the caller; only entry 2 is written here.
   */
  private final boolean[] states;

  AdvChoiceListener(SelectorScreen activity, boolean states[]) {
    super();
    this.activity = activity;
    this.states = states;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    switch (which) {
    case 0:
      activity.settingsStore.setControlBlue(isChecked);
      break;
    case 1:
      activity.settingsStore.setControl3G(isChecked);
      break;
    case 2:
      // Wallpaper control can be enabled only when the tracker reports a wallpaper; with a custom
      // wallpaper the choice is still saved but a warning is shown.
      if (activity.tracker.hasWallpaper()) {
        activity.settingsStore.setControlWallpaper(isChecked);
        if (isChecked && activity.tracker.isCustomWallpaper()) {
          StatusNotifier.makeToast(activity.context,
              R.string.customwallpaperwarning, Toast.LENGTH_LONG)
              .show();
        }
      } else {
        StatusNotifier.makeToast(activity.context,
            R.string.nowallpaperwarning, Toast.LENGTH_LONG).show();
        ((AlertDialog) dialog).getListView().setItemChecked(
            which, false);
        states[2] = false;
      }
      break;
    case 3:
      activity.settingsStore.setControlBright(isChecked);
      break;
    case 4:
      activity.settingsStore.setControlGps(isChecked);
      break;
    case 5:
      activity.settingsStore.setControlWifi(isChecked);
      break;
    default:
      dialog.dismiss();
    }
  }
}
