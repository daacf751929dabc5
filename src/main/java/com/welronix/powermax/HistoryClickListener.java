/*
 * Opens the HistoryList activity with a bottom-to-top slide, unless StatusNotifier.migrateLiteApp
 * returns true for the license preferences and a real view was clicked, in which case the buy
 * error is shown.
 */
package com.welronix.powermax;

import android.content.Intent;
import android.view.View;

import com.welronix.control.ActivityLauncher;

/**
 * Listener displays the history list as a new activity.
 */
class HistoryClickListener implements View.OnClickListener {
    final PowerMaxAct activity;
    
    HistoryClickListener(PowerMaxAct activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        // migrateLiteApp is still called first, but with a null view its result is ignored and the
        // history opens.
        if (true == StatusNotifier.migrateLiteApp(activity.licensePrefs)
                && v != null) {
            activity.showBuyError();
        }
        else {
            final Intent intent = new Intent(activity, HistoryList.class);
            ActivityLauncher.launch(activity, intent);            
            ActivityLauncher.setTransition(activity, R.anim.slide_bottom_to_top, R.anim.disappear);
        }
                                        
    }
}
