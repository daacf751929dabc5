package com.welronix.powermax;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;

/**
 * Provides a background task for mode changes. Binds to the boot service while the change runs.
 *
 */
/* default */ class ModeChangeTask extends AsyncTask implements ServiceConnection {
	
	private ModeController controller = null;
	private PowerEntry modeInfo = null;
	private boolean changedOk = true;
	private BootService service = null;
	
	/**
	 * Constructor. records the state that will be used during operation
	 * @param existingController The controller whose mode is changed
	 * @param titleStrings The text shown while changing
	 * @param sndId The sound played while changing
	 * @param skipIndex The index of the message that the notifier leaves out
	 */
	public ModeChangeTask(ModeController existingController, int titleStrings, int sndId, int skipIndex) {
		controller = existingController;
		// Set on the calling thread before execute, so a second click is rejected at once.
		controller.notifier.setChanging(true);
		controller.notifier.onStateChanged(false);
		
		// Start the state change service
		controller.context.bindService(new Intent(controller.context, BootService.class), this, Context.BIND_AUTO_CREATE);
		
		// clean up the windows
		controller.tracker.loadWallpaper();
		// show the progress icon and plausible progress
		controller.notifier.onProgress(titleStrings, sndId, skipIndex);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return performModeChange((Boolean[])params);
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		finishModeChange((Boolean)result);
	}

	/**
	 * Performs the mode update. During this operation we expect to perform the state change itself
	 * and update the database.
	 * @param params one value: true to go back to Normal, false to go into Lifeline
	 * @return that same value
	 */
	protected Boolean performModeChange(Boolean... params)
	{
		controller.prefs.edit().putLong("startstamp", System.currentTimeMillis()).commit();
		controller.usage.increment();

        Map<String, String> statParams = new HashMap<String,String>();
		// true means back to Normal, false into Lifeline; the same value is returned to
		// finishModeChange.
		boolean toggleOff = params[0];
		// restore the old settings
		if (toggleOff) {
			statParams.put("ToState", PowerState.Normal.toString());
			statParams.put("Mode", controller.lastSelector.toString());
			FlurryAgent.logEvent("ModeChange", statParams, true);
			changedOk = controller.tracker.restoreState(controller.lastSelector);
			
			controller.clearLastUsed();
			// run the background check once back in normal mode
			StatusNotifier.checkLicense(controller.context);
		} 
		// got to get serious, time to mess with the settings to get max power save
		else {
			statParams.put("ToState", PowerState.Lifeline.toString());
			statParams.put("Mode", controller.selector.toString());
			
			FlurryAgent.logEvent("ModeChange", statParams, true);
			// Saved before applyProfile so the previous selector can be restored on the next
			// toggle.
			controller.saveLastUsed();
			changedOk = controller.tracker.applyProfile(controller.selector);
		}
		
		// record the change and estimate its effect
		modeInfo = controller.switchMode();
		// Cleared on the background thread, after the change and its log entry and before
		// onPostExecute.
		controller.notifier.setChanging(false);
		return params[0];
	}
	
	protected void finishModeChange(Boolean backToNormal)
	{
		super.onPostExecute(backToNormal);
		controller.tracker.getSync().reset();
		// update the notifier to show the current state
		controller.notifier.onReset();
		controller.notifier.cancelAllNotes();
		
		try {
			// A failure here is only reported, so the cleanup below still runs, including the wake
			// lock release.
			controller.applyMode(backToNormal ? PowerState.Normal : PowerState.Lifeline, modeInfo);
		} catch (Exception setModeFailed) {
			ACRA.getErrorReporter().handleSilentException(setModeFailed);
		}
		
		if (backToNormal) {
			controller.notifier.cancelNotification(1);
			// switchMode sets modeInfo on every completed run.
			controller.notifier.showCompletedNote(modeInfo.describe(controller.context));			
			// call home
			PhoneHome.phoneHomeIfDue(controller.context, controller.prefs);
		}
		else {
			controller.notifier.updateStatusNote();
		}
		
		WidgetApp.requestUpdate(controller.context);
		
		
		if (!changedOk) {
			StatusNotifier.makeToast(controller.context, R.string.changetimeouttoast, Toast.LENGTH_LONG).show();
		}
		
		controller.notifier.onStateChanged(true);

		if (controller.attachedActivity != null) {
			// hand the baton off to the next activity!
			InstatiateActivity currentActivity = controller.attachedActivity;
			// Cleared before the hand-off so a later toggle won't finish this activity again.
			controller.attachedActivity = null;
			currentActivity.finishAndStartService();
		}
		
		// The service reference arrives asynchronously; if it hasn't connected yet, the screen
		// watch is not started. The binding is released either way.
		if (service != null) {
			service.startScreenWatch(new AutoSettings(controller.prefs));
		}
		try {
			controller.context.unbindService(this);
		} catch (IllegalArgumentException notbound) {
		}
		
		// Pairs with acquire in onPreExecute.
		controller.wakeLock.release();
		
		// prevent memory leak
		controller = null;
		modeInfo = null;
		
		FlurryAgent.endTimedEvent("ModeChange");
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		// keep the device awake while the settings change
		controller.wakeLock.acquire();
		// Pairs with reset() at the start of finishModeChange.
		controller.tracker.getSync().refreshState(controller.context);
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for the binder BootService returns.
		this.service = ((BootBinder)service).getService();		
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
