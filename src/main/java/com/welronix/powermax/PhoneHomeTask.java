/*
 * Background form of the phone-home send. It builds a PhoneHome from the stored context, loads
 * both stats sets, builds the payload with the saved "lastbattinfo" string (empty if none) and
 * posts it, ignoring the result. The context is cleared afterwards so the finished task holds no
 * reference to it.
 */
package com.welronix.powermax;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * An asynchronous task that posts phone home data in the background.
 *
 * @see PhoneHome
 */
class PhoneHomeTask extends AsyncTask<Void, String, Void> {
    private Context context;
    
    @Override
    protected Void doInBackground(Void... params) {
        return runPhoneHome(params);
    }
    
    protected Void runPhoneHome(Void... params) {
        PhoneHome ph = new PhoneHome(context);
        StatsStore stats = new StatsStore(ph.prefs, context).loadBoth();
        Map phoneHomeNameValuePairs = ph.buildPayload(stats, 
                ph.prefs.getString("lastbattinfo", ""));
        ph.sendPayload(phoneHomeNameValuePairs);            
        context = null;            
        
        return null;
    }
    
    PhoneHomeTask(Context context) { this.context = context; }    

}
