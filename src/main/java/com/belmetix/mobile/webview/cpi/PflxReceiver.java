/*
 * Receives a broadcast with a "referrer" extra and passes it to ReferrerTracker, which uses the
 * production endpoints. It then forwards the same intent to every receiver class named in this
 * receiver's manifest meta-data. The two steps run in separate try blocks, so a tracking failure
 * does not stop the forwarding step.
 */
package com.belmetix.mobile.webview.cpi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;

public class PflxReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String referrerString = intent.getExtras().getString("referrer");

		if (referrerString == null || "".equals(referrerString)) {
			Log.i("Acme SDK", "Referrer string is empty");
			return;
		}

		Log.i("Acme SDK", "Referer string processed is : " + referrerString);
		// Start referer tracking
		ReferrerTracker tracker = new ReferrerTracker();
		try {
			
			tracker.trackReferrer(referrerString, context);
		} catch (JSONException e) {
			Log.e("Acme SDK", "Not able to process referer ", e);
		} catch (Exception e) {
			Log.e("Acme SDK", "Not able to process referer ", e);
		}
		
		// Each meta-data value must be a fully qualified BroadcastReceiver class name with a
		// no-argument constructor. The first entry that fails to load, instantiate or cast ends
		// the loop through the shared catch, so later entries are skipped and only the message is
		// logged.
		try {
			PackageManager pm = context.getPackageManager();
			
			ActivityInfo receiverInfo = pm.getReceiverInfo(new ComponentName(context,
		    			"com.belmetix.mobile.webview.cpi.PflxReceiver"), 
		    			PackageManager.GET_META_DATA);
			
			Bundle metaData = receiverInfo.metaData;
	        for (String key : metaData.keySet()) {
	        	String receiverName = metaData.getString(key);
	        	Class receiverClass = Class.forName(receiverName);
	        	BroadcastReceiver receiver = (BroadcastReceiver) receiverClass.newInstance();
	        	receiver.onReceive(context, intent);
		    	Log.i("Acme SDK", "Pass referer to " + receiverName);
	        }
		} catch (Exception e) {
			Log.i("Acme SDK", "Not able to pass referer " + e.getMessage());
		}
		
	}

}
