/*
 * Plays the standard click sound on the tapped view, then finishes the history info screen.
 */
package com.welronix.powermax;

import android.view.SoundEffectConstants;
import android.view.View;

class HistoryInfoCloseListener implements View.OnClickListener {
    final HistoryInfoActivity activity;

    HistoryInfoCloseListener(final HistoryInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        activity.finish();
    }
}
