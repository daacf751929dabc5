/*
 * Delayed task that ConditionEditActivity posts when unlicensed; it opens the license screen, then
 * closes that activity.
 */
package com.welronix.powermax.locale;

import com.welronix.powermax.StatusNotifier;

class ConditionUnlicensedExit implements Runnable 
{
	final ConditionEditActivity activity;

    ConditionUnlicensedExit(final ConditionEditActivity activity) 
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
