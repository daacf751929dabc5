package com.welronix.powermax;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welronix.control.ActivityLauncher;
import com.welronix.control.PrefsUtils;

/**
 * Notifies the user about changes in PowerMax
 *
 */
public class StatusNotifier
{
	/* default */ static float densityScale = 1.0F;
	
	public void onStateChanged(boolean idle)
	{
		
	}
	public void onModeSet(PowerState modeState)
	{
		
	}
	public void refreshWidget(PowerProfile selector)
	{
		WidgetApp.requestUpdate(context);
	}
	public void onProgress(int resId, int sndId, int skipIndex) {
	}
	public void onReset() {
	}
	public void showMessage(CharSequence msg) {
	}
	public void showStringRes(int resId) {
		showMessage(context.getText(resId));
	}
	public void setClickAction(View.OnClickListener listener){
	}
	/**
	 * True in phone mode until updateStatusNote has stored note_has_pct as true.
	 */
	public boolean shouldShowNote() {
		return isPhoneMode() && !prefs.getBoolean("note_has_pct", false);
	}
	/**
	 * Posts under id 1, the same id the completed and auto notes use, so each replaces the others.
	 */
	public void updateStatusNote() {
		if (noteSettings.getSbarNote()) {
			// connect to the vars we need for this operation
			String appName;
			String noteTitle;
			String noteText;
			String noteTextWithData;
			
			try {
				appName = context.getString(R.string.app_name);
				noteTitle = context.getString(R.string.statusbarnoteenabled);
				noteText = context.getString(R.string.notetext);
				noteTextWithData = context.getString(R.string.notetextwithdata);
			} catch (Exception noResources) {
				// Without these strings no note is posted and note_has_pct keeps its previous
				// value.
				return;
			}
			
			boolean hasData = false;
			try {
				// Has any data been captured yet?
				double avg = StatsStore.computeImprovement(prefs);
				// count whole 5% steps
				int percentage = (int)((avg - 1)*20 + 0.25);
				// Example: avg 1.12 gives 0.12*20+0.25 = 2.65, so 2 steps shown as 10%; any avg
				// below 1.0375 gives 0 and keeps the plain text.
				if (percentage > 0) {
					hasData = true;
					noteText = String.format(noteTextWithData, percentage*5);
				}
			} catch (ModeException me) {
			}

			Intent tapIntent = new Intent(context,PowerMaxAct.class);
			tapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			tapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK lets the activity start from a context that is not an activity.
			tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				// Use the flag to prevent multiple PowerMax instances running
				PendingIntent pActivity = PendingIntent.getActivity(context,0,tapIntent,0);
				
				android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.icon_status_on)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.welronix_widget_on_green))
					.setTicker(appName)
					.setOngoing(true)
					.setContentTitle(noteTitle)
					.setContentText(noteText)
					.setContentIntent(pActivity);
				notificationManager.notify(1,builder.getNotification());
			} catch (Throwable nomatter) {
				// A failed post counts as no data, so shouldShowNote keeps returning true in phone
				// mode.
				hasData = false;
			}
			
			
			PrefsUtils.save(prefs.edit()
				.putBoolean("note_has_pct", hasData));
		}
	}
	public void cancelNotification(int key) {
		if (notificationManager != null) {
			notificationManager.cancel(key);
		}
	}
	public static void fitTextView(TextView view, float maxDips)
	{
		// The view's text must be a String, otherwise the cast throws.
		float newScaleX = computeTextScale(view, (String)view.getText(), maxDips);
		view.setTextScaleX(newScaleX);
	}
	
	/**
	 * Returns the first scale, in 0.05 steps below the view's current one, at which the text fits;
	 * 1 when it already fits.
	 */
	public static float computeTextScale(TextView view, String text, float maxDips)
	{
		final float currentScaleX = view.getTextScaleX();
		
		// narrow the text until it fits the density scaled width, then restore the view's own scale
		float adjustedMax = maxDips*densityScale; 
		float examWidth = view.getPaint().measureText(text);
		float newScaleX = 1f;
		while (examWidth > adjustedMax) {
			newScaleX = view.getTextScaleX()-0.05f;
			view.setTextScaleX(newScaleX);
			examWidth = view.getPaint().measureText(text);
		}
		
		view.setTextScaleX(currentScaleX);
		return newScaleX;
	}
	public void showCompletedNote(String histInfo) {
		if (noteSettings.getSbarNote() && notificationManager != null)
		{
			String noteTitle = context.getString(R.string.statusbarnotecompleted);
			String noteText = context.getString(R.string.notetextpostuse);
			
			// Launch the session info activity
			Intent tapIntent = new Intent(context, SessionInfoActivity.class);
			tapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tapIntent.setAction("com.welronix.powermax.SessionInfoActivity.FROM_N");
			tapIntent.putExtra("histinfo",histInfo);
			
			PendingIntent pActivity = PendingIntent.getActivity(context,0,tapIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_status_i)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.welronix_widget_i))
				.setTicker(context.getString(R.string.statusbarinfo))
				.setAutoCancel(true)
				.setContentTitle(noteTitle)
				.setContentText(noteText)
				.setContentIntent(pActivity);
			
			try {
				notificationManager.notify(1,builder.getNotification());
			} catch (Throwable nomatter) {
			}
		}
	}
	/**
	 * @param isActionOff true indicates turning off, false is turning on
	 */
	public static void showAutoNote(Context context, NotificationManager nm, boolean isActionOff) {
		// Specify an intent for the user to brows to our page on the web
		
		if (nm != null) {
			// Clears every entry of this app before posting id 1.
			nm.cancelAll();
			
			int textRes = R.string.notetextautoact;
			if (isActionOff) {
				textRes = R.string.notetextautooff;
			}
			String noteText = context.getString(textRes);
			
			int titleResource = isActionOff ? R.string.autooffinfo : R.string.autoactnfo;
			String noteTitle = context.getString(titleResource);
			
			Intent clickAction = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.weburl)));
			
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, clickAction, 0);
			
			android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_status_i)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.welronix_widget_i))
				.setTicker(noteTitle)
				.setAutoCancel(true)
				.setContentTitle(noteTitle)
				.setContentText(noteText)
				.setContentIntent(pIntent);
			
			try {
				nm.notify(1,builder.getNotification());
			} catch (Throwable nomatter) {
			}
		}
	}
	/**
	 * Clears all our notification entries
	 */
	public void cancelAllNotes() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
	
	/**
	 * Creates a toast that can be shown for a regular notification
	 */
	public static Toast makeToast(Context context, int resId, int duration)
	{
		Toast toast = new Toast(context);
		LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		View toastView = inflater.inflate(R.layout.toast_layout, null);
		
		toast.setView(toastView);
	    toast.setGravity(Gravity.CENTER, 0, 20);
	    toast.setDuration(duration);
	    
		TextView textView = (TextView)toastView.findViewById(R.id.toast_text);		
		textView.setText(resId);
		
		return toast;
	}
	
	public void showAirplaneToast() {
		makeToast(context, R.string.sorryairplane, Toast.LENGTH_LONG).show();
	}
	public void notifyKeepOnMode() {
		makeToast(context, R.string.keeponmodetoast, Toast.LENGTH_LONG).show();
	}
	public void notifyFirstUse() {
		makeToast(context, R.string.firstusetoast, Toast.LENGTH_LONG).show();
	}
	/**
	 * True once the mode has been changed at least once (the launch count).
	 */
	public boolean hasBeenUsed() {
		return new LaunchCounter(prefs).getCount() > 0;
	}
	/**
	 * True when the last mode change came from the toggle widget (change source 1).
	 */
	public boolean isWidgetUsed() {
		return prefs.getInt("lchsrc", 0) == 1;
	}
	/**
	 * The trial check: true when the app may no longer be used.
	 */
	public boolean isTrialExpired() {
		return !hasAccess();
	}
	/**
	 * Brings the data widget up to the current data state.
	 */
	public void checkState() {
		DataWidgetApp.requestUpdate(context, false);
	}
	/**
	 * Over 27 launches nothing; 19 to 27 with the lite flag the third text; below 9 the first; the
	 * rest the second. migrateLiteApp may remove the lite flag while it is read.
	 */
	public void showHelpMessage(LaunchCounter launchCounter) {
		long launches = launchCounter.getCount();

		// after 27 launches, no more help messages
		if (launches > 27) {
			return;
		}
		// past 18 launches on the lite app, show the third message
		else if (launches > 18 && StatusNotifier.migrateLiteApp(licensePrefs)) {
			showStringRes(R.string.helpinterview3);
		}
		// for the first 9 mode toggles, give a big help message
		else if (launches < 9) {
			showStringRes(R.string.helpinterview);
		}
		// otherwise show the second message
		else {
			showStringRes(R.string.helpinterview2);
		}
	}
	
	protected final Context context;
	protected final AudioManager audioManager;
	protected final NotificationManager notificationManager;
	protected final SharedPreferences prefs;
	public void playClick() {
		if (audioManager != null) {
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}
	protected final SharedPreferences licensePrefs;
	protected final SettingsPrefs noteSettings;

	public StatusNotifier(Context anyContext, SharedPreferences appPrefs)
	{
		context = anyContext;
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.prefs = appPrefs;
		licensePrefs = PowerMaxAct.getPowerMaxPrefs(anyContext);
		noteSettings = new SettingsPrefs(appPrefs);
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		DisplayMetrics metrics = anyContext.getResources().getDisplayMetrics();
		// densityScale is static, so each construction overwrites it for every caller of
		// computeTextScale.
		densityScale = metrics.density;
		
	}
	
	/** Whether the background check should run again */
	private static Boolean licenseChecked = true;

	public static boolean isLicensed(SharedPreferences settings) {
		boolean result = settings.getBoolean("license", false);
		return result;
	}
	
	/**
	 * Reads the lite app flag and clears it once a license is present
	 * @return true if the lite app flag is set and no license is present
	 */
	public static boolean migrateLiteApp(SharedPreferences liteAppPrefs) {
		// liteapp with license: the flag is removed and false returned. liteapp without license:
		// true. No liteapp: false.
		boolean hasPlus = liteAppPrefs.getBoolean("liteapp", false);
		boolean isPlus = false;
		
		if (hasPlus && liteAppPrefs.getBoolean("license", false)) {
			SharedPreferences.Editor editor = liteAppPrefs.edit().remove("liteapp");
			PrefsUtils.save(editor);
		} else {
			isPlus = hasPlus;
		}
		return isPlus;
	}
	
	/**
	 * Indicates if we're still within the trial limit
	 */
	public static boolean isWithinTrial(SharedPreferences appPrefs) {
		LaunchCounter counter = new LaunchCounter(appPrefs);
		long ageMs = System.currentTimeMillis() - counter.getStamp();
		// the trial ends only once both 7 days and 18 launches have passed
		return 18L >= counter.getCount() || 604800000L >= ageMs;
	}

	/**
	 * Indicates if the app can be used
	 */
	public boolean hasAccess() {
		// ensure the license/trial state is legit
		return migrateLiteApp(licensePrefs) || isLicensed(licensePrefs) || isWithinTrial(prefs);
	}

	/**
	 * Fires an activity to show a license screen
	 */
	public void showLicenseScreen() {
		launchLicenseScreen(context);
	}

	public static void launchLicenseScreen(Context context) {
		ActivityLauncher.launch(context, new Intent(context, LicenseScreen.class));
	}
	
	public boolean setChanging(boolean changing) {
		SharedPreferences.Editor editor = prefs.edit();
		// isChangingNow checks only that the key exists; commit writes synchronously, so the flag
		// is visible when this returns.
		if (changing) {
			editor.putInt("changingnow", 1);
		}
		else {
			editor.remove("changingnow");
		}
		
		return editor.commit();
	}
	public boolean isChanging() {
		return isChangingNow(prefs);
	}
	public static final boolean isChangingNow(SharedPreferences settings) {
		return settings.contains("changingnow");
	}
	
	public final boolean isPhoneMode() {
		return readPhoneMode(prefs);		
	}
	public static final boolean readPhoneMode(SharedPreferences settings) {
		return settings.getBoolean("phonemode", false);
	}
	
	/**
	 * Runs the background check until it reports that it need not run again
	 */
	public static void checkLicense(Context context)
	{
		// keep running while the last run asked for another one
		if (licenseChecked) {
			// The flag is static, so once a run returns false no later call in this process runs
			// it again.
			licenseChecked = new BackupNotifier(context).requestBackup();
		}
	}

	public SettingsPrefs getNoteSettings() {
		return noteSettings;
	}
}
