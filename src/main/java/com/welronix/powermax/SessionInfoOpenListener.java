/*
 * Opens SessionInfoActivity with a fixed action and the screen's pendingText as the histinfo
 * extra; the text is read at click time, so later changes to pendingText are carried.
 */
package com.welronix.powermax;

import android.content.Intent;
import android.view.View;

import com.welronix.control.ActivityLauncher;

class SessionInfoOpenListener implements View.OnClickListener {
  final SelectorScreen activity;

  SessionInfoOpenListener(SelectorScreen selectorScreen) {
    super();
    this.activity = selectorScreen;
  }

  @Override
  public void onClick(View v) {
    Intent i = new Intent(activity.context, SessionInfoActivity.class);
    i.setAction("com.welronix.powermax.SessionInfoActivity.FROM_T");
    i.putExtra("histinfo", activity.pendingText);
    ActivityLauncher.launch(activity.context, i);
  }
}
