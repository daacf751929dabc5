package com.welronix.powermax;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;

import com.welronix.control.ActivityLauncher;
import com.welronix.control.PrefsUtils;

/**
 * Provides operations for toggling the device between lifeline and normal modes. 
 * Provides the means to save and restore state.
 */
public class ModeController {
	/** The active state of the device */
	private PowerState mode;
	public PowerState getMode() {
		return mode;
	}
	/** The currently selected power selector setting */
	PowerProfile selector;
	/** The last selector used. Used to identify the profile on toggle back to normal */
	PowerProfile lastSelector;
	public PowerProfile getSelector() {
		return selector;
	}
	public void setSelector(PowerProfile selector) {
		saveSelector(selector, prefs);
		notifier.refreshWidget(selector);
	}
	public void saveSelector(PowerProfile selector, SharedPreferences prefs) {
		this.selector = selector;
		// commit writes synchronously; loadSelector reads back this toString form.
		prefs.edit().putString("selector", this.selector.toString()).commit();
	}
	/** Activity to hand over to once the pending toggle completes */
	InstatiateActivity attachedActivity = null;
	/** The click handler to toggle between mode states */
	final private View.OnClickListener toggleListener = new ModeToggleClickListener(this);
	/** Holds some static records of #mode toggles */
	LaunchCounter usage;
	
	// fields that should be set on a new instance
	Context context;
	SharedPreferences prefs;
	StatusNotifier notifier;
	final PowerStateManager tracker = new PowerStateManager();
	
	/** Offers a lock on the application of power settings */
	PowerManager.WakeLock wakeLock;
	
	/**
	 * Toggles between Normal and Lifeline mode
	 * @param workActivity If provided, it is notified when the toggle completes
	 */
	public void requestToggle(InstatiateActivity workActivity) {
		// a bit hackish, we'll tell it it's ok to finish itself
		attachedActivity = workActivity;
		// toggle; the attached activity finishes when the change completes
		toggleListener.onClick(null);
	}

	/**
	 * Saves information about the current state to enable restoration as necessary
	 */
	final void saveLastUsed() {
		// save the old setting
		lastSelector = selector;
	    // Stores the profile that the toggle back to Normal restores.
	    prefs.edit().putString("lastUsedSelector", lastSelector.toString()).commit();
	}
	final void clearLastUsed() {
		prefs.edit().remove("lastUsedSelector").commit();
	}
	
	void applyMode(PowerState newState, PowerEntry resultInfo) {
		mode = newState;
		// mode changes only here, so switchMode, which runs earlier in a toggle, still sees the
		// previous state.
		boolean isInLifeline = mode == PowerState.Lifeline;
		notifier.onModeSet(newState);
		if (isInLifeline) {
			notifier.showStringRes(R.string.screentextlifeline);
		}
		// only show message when it's good and we have a communication class set up
		else if (resultInfo != null && resultInfo.isDataOrPerformance()) {
			notifier.showMessage(resultInfo.describe(context));
		}
		// else go with informative message
		else {
			notifier.showStringRes(R.string.screentextnormal);
		}
		
	}
	
	final PowerEntry switchMode() {
		// if we are in lifeline then we go to normal mode
		PowerState newState = mode == PowerState.Lifeline ? PowerState.Normal : PowerState.Lifeline;
		// Estimated before BATLSTTS is overwritten below, because the estimate reads the level
		// stored at the previous change.
		PowerEntry resultInfo = estimateState(newState);
		int lastBatteryGauge = ActivityLauncher.getBatteryLevel(context);
		int changeSource = prefs.getInt("chsrc", 0);

		// remember the battery level and change source of this change
		SharedPreferences.Editor editor = prefs.edit();
		// chsrc moves to lchsrc and is removed, so a saved source is logged against one change
		// only; 0 when none was saved.
		editor
				.putInt("BATLSTTS", lastBatteryGauge)
				.putInt("lchsrc", changeSource)
				.remove("chsrc")
				.commit();
		HistoryDatabase dbase = new HistoryDatabase(context);
		dbase.logEvent(newState.toString(), resultInfo.toString(), lastBatteryGauge, selector.toString(), changeSource);

		
		return resultInfo;
	}
	/**
	 * Records the current change source for later storage against the next change
	 * @param prefs The preferences to store the source in
	 * @param source The current change source
	 * @return True if the change source was set successfully
	 */
	public static boolean saveChangeSource(SharedPreferences prefs, int source) {
		return PrefsUtils.save(prefs.edit().putInt("chsrc",source));
	}
	private PowerEntry estimateState(PowerState newState) {
	
		PowerEntry entry;
		long nowTime = System.currentTimeMillis();
		long phoneModeSince = prefs.getLong("phonemodelastchangetime", nowTime);
		
		// Whole minutes since the last phone mode change; with no stored time the delta is 0 and a
		// switch to Normal gives an Unknown entry.
		int minutesSinceChange = (int)((nowTime - phoneModeSince)/60000);
		if (newState == PowerState.Normal) {
			try {
				// big problem if the clock went backwards
				if (nowTime - phoneModeSince <= 0) {
					entry = new PowerEntry(EntryType.Unknown, 0, 0);
				}
				// normal mode - we have data. is it helpful data?
				else {
					double factorOfImprovement = StatsStore.computeImprovement(prefs);
					int percentAddition = (int)((factorOfImprovement - 1)*20 + 0.25); // counted in whole 5% steps
					if (percentAddition <= 0) {
						// Falls through to the battery estimate below, as does a ModeException
						// from computeImprovement.
						throw new ModeException(false, false, true);
					}
					// Example: factor 1.25 over 120 minutes gives 120/1.25 = 96, so 24 minutes
					// gained, and 0.25*20+0.25 = 5 steps, shown as 25%.
					int minutesWithoutSaving = (int)(minutesSinceChange/factorOfImprovement);
					
					
					entry = new PowerEntry(EntryType.Performance, percentAddition*5, minutesSinceChange-minutesWithoutSaving);
				}
			} catch (ModeException me) {
				int startBatteryLevel = prefs.getInt("BATLSTTS", -1);
				int batteryDelta = 0;
				// -1 means no level was stored; the delta stays 0 and only a Short entry is
				// possible.
				if (startBatteryLevel != -1) {
					batteryDelta = (startBatteryLevel - ActivityLauncher.getBatteryLevel(context));
				}
				
				// if the estimate would be one hour and we also drained 1% then we know more than clocktime
				if (minutesSinceChange >= 60 && batteryDelta >= 1) {
					// Hours by integer division, so 150 minutes gives 2.
					entry = new PowerEntry(EntryType.Data, batteryDelta, minutesSinceChange/60);
				// else we don't have any data worth telling. make that clear
				} else {
					entry = new PowerEntry(EntryType.Short, 0, 0);
				}
			}
		} else {
			entry = new PowerEntry(EntryType.NotApplicable, 0, 0);
		}
		return entry;
	}
	
	public void init(SharedPreferences appPrefs, Context appContext, Activity owningActivity, StatusNotifier stateNotifier)
	{
		prefs = appPrefs;
		context = appContext;
		notifier = stateNotifier;
		// associate the owning activity and settings for the state change operation
		tracker.initialize(prefs, context, owningActivity);
		PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ModeChange");
		// Must run here: it needs notifier set and creates usage, which showHelpMessage below
		// reads.
		restoreMode();
		
		// set the click action on the status note
		notifier.setClickAction(toggleListener);
		// notify the notifier of the current state
		notifier.onStateChanged(true);
		// show the help message for the current launch count
		notifier.showHelpMessage(usage);		
	}
	public void restoreMode() {
		boolean phoneMode = prefs.getBoolean("phonemode",false);
		PowerState restoredState = phoneMode ? PowerState.Lifeline : PowerState.Normal;
		applyMode(restoredState, null);
		
		usage = new LaunchCounter(prefs);
		
		loadSelector();
	}
	final void loadSelector() {
		
		try {
			selector = PowerProfile.fromName(PowerMaxAct.getPowerMaxPrefs(context), prefs.getString("selector","x"));
		} catch (IllegalArgumentException iae) {
			// reset the selector on load in the case of corruption
			setSelector(new PowerProfile(ProfileType.MIN));
		}
		
		notifier.refreshWidget(selector);
		try {
			// In Normal mode a failed parse leaves lastSelector as it was.
			lastSelector = new PowerProfile(prefs.getString("lastUsedSelector", "x"));
		} catch (IllegalArgumentException iae) {
			// the last selector is unknown; in lifeline fall back to the maximum profile
			if (getMode() == PowerState.Lifeline) {
				lastSelector = new PowerProfile(ProfileType.MAX);
			}
		}
	}
	
}
