/*
 * Delayed task that SettingEditActivity posts when unlicensed; it opens the license screen, then
 * closes that activity.
 */
package com.welronix.powermax.locale;

import com.welronix.powermax.StatusNotifier;

class SettingUnlicensedExit  implements Runnable {

	final SettingEditActivity activity;

    SettingUnlicensedExit(final SettingEditActivity activity) 
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
    	StatusNotifier.launchLicenseScreen(activity);
    	// The activity already set cancelled, so finish returns no result.
    	activity.finish();
    }
    
}
