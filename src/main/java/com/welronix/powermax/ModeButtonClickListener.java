/*
 * Handles the four mode buttons on the selector screen. In phone mode the tap is reverted to the
 * stored profile and a toast explains why. Outside phone mode the min button switches straight to
 * min mode, while the others first need PermissionsActivity.checkStatus to be satisfied, else min
 * mode is shown and the permissions screen opens. Once satisfied, the chosen profile is stored and
 * its description shown.
 */
package com.welronix.powermax;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.welronix.control.ActivityLauncher;

class ModeButtonClickListener implements View.OnClickListener {
  final SelectorScreen activity;

  ModeButtonClickListener(SelectorScreen selectorScreen) {
    super();
    this.activity = selectorScreen;
  }

  /**
   * Re-checks the button for the stored profile type: index 0 is MAX, 1 STD, 2 MIN, and CUSTOM or
   * any other type maps to 3.
   */
  private void syncSelector() {
    ProfileType storedType = activity.settings.getSelector().getType();
    switch (storedType) {
    case MAX:
      activity.modeButtons[0].setChecked(true);
      break;
    case STD:
      activity.modeButtons[1].setChecked(true);
      break;
    case MIN:
      activity.modeButtons[2].setChecked(true);
      break;
    case CUSTOM:
    default:
      activity.modeButtons[3].setChecked(true);
    }
  }

  @Override
  public void onClick(View v) {
    if (activity.isPhoneMode()) {
      syncSelector();
      StatusNotifier.makeToast(activity.context,
          R.string.nochangeselectoratlifeline, Toast.LENGTH_LONG)
          .show();
    } else if (v.equals(activity.modeButtons[2])) {
      activity.showMinMode();
    } else {
      PowerStatus status = PermissionsActivity
          .checkStatus(activity.activity, activity.prefs);
      if (!status.isSatisfied()) {
        activity.showMinMode();
        Intent i = new Intent(activity.activity,
            PermissionsActivity.class);
        // The extra is true only when the status is NeedConfig.
        i.putExtra(
            "com.welronix.powermax.PermissionsActivity.BT",
            status == PowerStatus.NeedConfig);
        ActivityLauncher.launch(activity.context, i);
        ActivityLauncher.setTransition(activity.activity, R.anim.appear,
            R.anim.disappear);
      } else {
        if (v.equals(activity.modeButtons[1])) {
          activity.settings.setSelector(new PowerProfile(
              ProfileType.STD));
          activity.showStringRes(R.string.selectordescstd);
        } else if (v.equals(activity.modeButtons[0])) {
          activity.settings.setSelector(new PowerProfile(
              ProfileType.MAX));
          activity.showStringRes(R.string.selectordescmax);
        } else {
          activity.settings.setSelector(new PowerProfile(
              ProfileType.CUSTOM));
          activity.showStringRes(R.string.selectordesccustom);
          activity.showCustomSettingsDialog();
        }
      }
    }
  }
}
