/*
 * Handles a help-menu choice by its index. Indices 0 to 3 open the matching URL from the helpurls
 * array in a browser, 4 opens the About screen, 5 offers the fix-3G dialog and 6 opens the system
 * APN settings. Items 5 and 6 are refused with a toast while the "phonemode" preference is true,
 * which is also the value assumed when it is unset. The dialog is dismissed after every choice,
 * including indices that match no case.
 */
package com.welronix.powermax;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.welronix.control.ActivityLauncher;

class HelpMenuListener implements DialogInterface.OnClickListener {
    final PowerMaxAct activity;
    private final Resources resources;
    
    HelpMenuListener(PowerMaxAct activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 5: // fix 3G
            if (activity.prefs.getBoolean("phonemode", true)) { // state is on
                StatusNotifier.makeToast(activity, R.string.sorryNotWhenOn, 
                        Toast.LENGTH_LONG).show();
            }
            else {
                activity.showFix3GDialog(R.string.fix3Gmessage);
            }
            break;
        case 6: // APN settings
            if (activity.prefs.getBoolean("phonemode", true)) { // state is on
                StatusNotifier.makeToast(activity, R.string.sorryNotWhenOn, 
                        Toast.LENGTH_LONG).show();
            }
            else {
                final Intent intent = new Intent(android.provider.Settings.ACTION_APN_SETTINGS);            
                // ActivityLauncher.launch reports whether the settings screen could be opened;
                // when it could not, the user gets the sorryAPNbroke toast instead.
                boolean launched = ActivityLauncher.launch(activity, intent);
                if (!launched) { // if open APN settings fails, notify user with toast
                    StatusNotifier.makeToast(activity, R.string.sorryAPNbroke, 
                        Toast.LENGTH_LONG).show();            
                }
            }
            break;
        case 4: // about
            final Intent intent = new Intent(activity, AboutScreen.class);
            // Opens the About screen on its About tab (0).
            intent.putExtra(AboutScreen.TAB, 0);
            ActivityLauncher.launch(activity, intent);
            break;
        case 3:
        case 2:
        case 1:
        case 0: // help links
            // The index selects the URL directly, so the first four entries of helpurls must line
            // up with menu items 0 to 3; for example, choice 2 opens helpurls[2].
            String url = resources.getStringArray(R.array.helpurls)[which];
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ActivityLauncher.launch(activity, browserIntent);
            break;
        }
        dialog.dismiss();                            
    }
}
