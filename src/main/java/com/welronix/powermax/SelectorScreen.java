/*
 * Home-screen controller for the activity. The constructor looks up the layout's views, attaches
 * listeners and leaves every control unclickable; onStateChanged later enables or disables them
 * all from one idle flag and switches the banner between logos and an ad. onModeSet animates the
 * status icon and refreshWidget syncs the four mode buttons. onProgress resets messages and
 * messageIndex and schedules stepTask on the handler; showMessage, onReset and onProgress each
 * remove pending stepTask callbacks first, so only one sequence runs.
 */
package com.welronix.powermax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.welronix.control.ActivityLauncher;
import com.welronix.control.WallpaperHelper;

public final class SelectorScreen extends StatusNotifier {
	
	// Settings of PowerMax
	final SettingsPrefs settingsStore;
	
	private final ImageView statusIcon;
	private final ImageView candyIcon;
	final TextSwitcher textSwitcher;
	private final ImageButton proLogo; 
	private final Button autoButton;
	private final Button histButton;
	private final ImageButton settingsButton;
	private final ImageView byWelronixLogo;
	private final ImageView powermaxLogo;
	final Handler handler;
	final WallpaperHelper tracker;
	private final Vibrator vibrator;
	/**
	 * Index order is fixed: refreshWidget maps 0 to MAX, 1 to STD, 2 to MIN and 3 to CUSTOM, and
	 * showMinMode checks index 2.
	 */
	final RadioButton[] modeButtons;
	private final View.OnClickListener modeClickListener;
	private final View rootView;
	final Activity activity;
	final ModeController settings;
	
	/**
	 * Owned by this screen: onProgress releases the previous player before making a new one, and
	 * onReset releases the last.
	 */
	private MediaPlayer mediaPlayer = null;
	private AdView adView = null;
	
	AnimationDrawable statusAnim; 

	/**
	 * Links all the objects to the View nodes of the layout.
	 * 
	 * @param context The context of the Activity, passed to 'StatusNotifier'
	 * @param activity The activity pointer
	 * @param settings Interface to request setting changes
	 * @param prefs The PowerMax preferences
	 */
	public SelectorScreen(Context context, PowerMaxAct activity, ModeController settings, SharedPreferences prefs)
	{
		super(context, prefs);
		this.activity = activity;
		this.settings = settings;
		this.settingsStore = new SettingsPrefs(this.prefs);
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		tracker = new WallpaperHelper(context);
		handler = new Handler();
		
		// Gather all the UI elements in here
		rootView = activity.findViewById(R.id.homescreenroot);
		
		// Buttons
		histButton = (Button)activity.findViewById(R.id.buttonhist);
		autoButton = (Button)activity.findViewById(R.id.buttonauto);
		
		// Status and graphic icons
		statusIcon = (ImageView)activity.findViewById(R.id.statusicon);
		candyIcon = (ImageView)activity.findViewById(R.id.selectorcandy);
		
		// Hint text
		textSwitcher = (TextSwitcher)activity.findViewById(R.id.textspaceview);
		// The switcher needs this factory to build its child TextViews; AccFont is used when
		// ActivityLauncher.useAccFont returns true, otherwise HVGAFont.
		textSwitcher.setFactory(
				new TextViewFactory(context, 
				(ActivityLauncher.useAccFont(context)) ? R.style.AccFont : R.style.HVGAFont));
		textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
		textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
		
		// Logos
		proLogo = (ImageButton)activity.findViewById(R.id.prologo);
		settingsButton = (ImageButton)activity.findViewById(R.id.buttonsettings);
		byWelronixLogo = (ImageView)activity.findViewById(R.id.byvoltup);
		powermaxLogo = (ImageView)activity.findViewById(R.id.powermax_logo);
		
		// Mode button
		modeButtons = new RadioButton[] { 
				(RadioButton)activity.findViewById(R.id.buttonrg1), 
				(RadioButton)activity.findViewById(R.id.buttonrg2), 
				(RadioButton)activity.findViewById(R.id.buttonrg3),
				(RadioButton)activity.findViewById(R.id.buttonrg4) 
		};
		
		modeClickListener = createModeClickListener();
		// All four buttons share one listener and start disabled until onStateChanged enables
		// them.
		for (RadioButton rdB : modeButtons) {
			rdB.setOnClickListener(modeClickListener);
			rdB.setEnabled(false);
			fitTextView(rdB, 80f);
		}
		
		// Set OnClick Listener for the history view button
		histButton.setOnClickListener(activity.historyClickListener);
		// Each button and logo is wired here but stays unclickable until onStateChanged(true).
		histButton.setClickable(false);
		fitTextView(histButton, 80f);
		
		// Panel button
		autoButton.setOnClickListener(new OpenPanelClickListener(this, context));
		autoButton.setClickable(false);
		fitTextView(autoButton, 100f);
		
		settingsButton.setOnClickListener(new GuardedClickListener(this,context));
		settingsButton.setClickable(false);
		
		ShowDialogClickListener clickListener = new ShowDialogClickListener(this,activity);
		byWelronixLogo.setOnClickListener(clickListener);
		byWelronixLogo.setClickable(false);
		
		powermaxLogo.setOnClickListener(clickListener);
		powermaxLogo.setClickable(false);
		
		proLogo.setOnClickListener(clickListener);
		proLogo.setClickable(false);	
	}
	
	public void showMinMode() {
		// setChecked does not fire the click listener, so checking index 2 only syncs the display
		// with the MIN profile just selected.
		settings.setSelector(new PowerProfile(ProfileType.MIN));
		modeButtons[2].setChecked(true);
		showStringRes(R.string.selectordescmin);
	}
	
	private View.OnClickListener createModeClickListener() {
		return new ModeButtonClickListener(this);
	}
	
	protected void showCustomSettingsDialog() {
		// The order must follow R.array.customlabels, since the dialog pairs each flag with the
		// label at the same index; AdvChoiceListener receives the same array.
		final boolean[] selectedItems = {
				settingsStore.getControlBlue(),
				settingsStore.getControl3G(),
				settingsStore.getControlWallpaper(),
				settingsStore.getControlBright(),
				settingsStore.getControlGps(),
				settingsStore.getControlWifi()
		};
		
		new AlertDialog.Builder(context)
			.setTitle(R.string.customsettitle)
			.setMultiChoiceItems(R.array.customlabels, selectedItems, 
					new AdvChoiceListener(this, selectedItems)
			)
			.show();
	}

	/**
	 * The banner area is chosen from licensePrefs, then every control's clickable and enabled
	 * state follows idle. When migrateLiteApp returns true the logos hide, the history button
	 * becomes a buy button and the ad is shown and reloaded; otherwise isLicensed picks the pro
	 * logo or the byWelronix logo and any existing ad is hidden.
	 */
	@SuppressLint("WrongViewCast")
	@Override
	public void onStateChanged(boolean idle) 
	{

		// Define banner appearance for donate
		if (StatusNotifier.migrateLiteApp(licensePrefs))
		{
			proLogo.setVisibility(View.GONE);
			byWelronixLogo.setVisibility(View.GONE);
			histButton.setText(R.string.buybutton);
			if (adView == null) {
				adView = new AdView(activity, AdSize.BANNER, context.getString(R.string.google_ads_code));
				View titleBar = activity.findViewById(R.id.titlebar);
				// Exact class comparison: a subclass of RelativeLayout fails it, and the ad is
				// then created without being added to the title bar.
				if (titleBar.getClass() == RelativeLayout.class)
				{
					
					// Create AdView ad and it's layout params
					activity.findViewById(R.id.powermax_logo).setVisibility(View.GONE);
					RelativeLayout innerTitleBar = (RelativeLayout)titleBar;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					adView.setLayoutParams(params);
					
					innerTitleBar.addView(adView,0);
				}
			}
			adView.setVisibility(View.VISIBLE);
			// A new request is built and loaded on each call of this branch, so every state change
			// fetches a new ad.
			adView.loadAd(AdvertisingActivity.buildAdRequest(prefs, context));
		}
		else
		{
			boolean canShowPro = StatusNotifier.isLicensed(licensePrefs);
			proLogo.setVisibility((canShowPro) ? View.VISIBLE : View.GONE);
			byWelronixLogo.setVisibility((!canShowPro) ? View.VISIBLE : View.GONE);
			histButton.setText(R.string.histbutton);
			if (adView != null)
				adView.setVisibility(View.GONE);
		}
		
		// Set the Click listeners for the logos
		powermaxLogo.setClickable(idle);
		byWelronixLogo.setClickable(idle);
		proLogo.setClickable(idle);
		proLogo.setEnabled(idle);
		
		// Set that it can respond to click if it is in 'idle' state
		settingsButton.setClickable(idle);
		settingsButton.setEnabled(idle);
		histButton.setClickable(idle);
		histButton.setEnabled(idle);
		autoButton.setClickable(idle);
		autoButton.setEnabled(idle);
		statusIcon.setClickable(idle);
		// If the switcher rejects these calls its text is cleared instead, and the remaining
		// controls are still updated.
		try {
			textSwitcher.setEnabled(idle);
			textSwitcher.setClickable(idle);
		} catch (Exception ie) {
			textSwitcher.setText(null);
		}
		candyIcon.setEnabled(idle);		
		// The listener is reattached on every pass. While phone mode is on, the checked button
		// stays disabled: with idle true, the checked button is disabled and the other three
		// enabled.
		for (RadioButton rb : modeButtons) {
			// Restore the onclick listener
			rb.setOnClickListener(modeClickListener);
						
			// As long as the mode doesn't match the one already selected we can switch,
			// otherwise nothing should happen
			rb.setEnabled((rb.isChecked() && isPhoneMode()) ? false : idle);
		}
		if (adView != null)
			adView.setClickable(idle);
		rootView.invalidate();
			
	}

	/**
	 * Respond to a PowerAct change
	 * 
	 * @param stateChange The current state of the PowerAct
	 */
	@Override
	public void onModeSet(PowerState stateChange)
	{
		// Every state except Normal plays the switch-on drawable.
		final boolean turningOn = (stateChange != PowerState.Normal);
		// The old background is cleared before the new drawable is set; getBackground then returns
		// it as an AnimationDrawable, and startAnimTask is posted to the icon's queue rather than
		// run here.
		statusIcon.setBackgroundResource(0);
		statusIcon.setBackgroundResource((turningOn) ? R.drawable.switch_to_on : R.drawable.switch_to_off);
		statusAnim = (AnimationDrawable)statusIcon.getBackground();
		statusIcon.post(startAnimTask);
	}
	
	@Override
	public void refreshWidget(PowerProfile profile) {
		// Each button is checked only when the profile matches its type, then a broadcast asks the
		// home widget to redraw from the stored preferences.
		modeButtons[0].setChecked(profile.matches(ProfileType.MAX));
		modeButtons[1].setChecked(profile.matches(ProfileType.STD));
		modeButtons[2].setChecked(profile.matches(ProfileType.MIN));
		modeButtons[3].setChecked(profile.matches(ProfileType.CUSTOM));
		WidgetApp.requestUpdate(context);
	}
	
	@Override
	public void setClickAction(View.OnClickListener l) {
		statusIcon.setOnClickListener(l);
	}
	
	private final Runnable startAnimTask = new StartAnimationRunnable(this);
	
	/**
	 * Scrolls so the last line sits at the bottom: with 10 lines of 20 px in a 150 px view,
	 * maxScroll is 200 - 150 = 50; text that fits gives a negative value, clamped to 0.
	 */
	static void scrollToEnd(TextView tv)
	{
		int lines = tv.getLineCount();
		int viewHeight = tv.getHeight();
		int lineHeight = tv.getLineHeight();
		final int maxScroll = (lineHeight * lines) - viewHeight;
		tv.scrollTo(0, (maxScroll > 0) ? maxScroll : 0);
	}
	
	String[] messages;
	int messageIndex;
	String pendingText;
	int skippedMessageIndex = -1;

	@Override
	public void onProgress(int stringResId, int soundResId, int skipIndex) {
		handler.removeCallbacks(stepTask);
		messages = context.getResources().getStringArray(stringResId);
		messageIndex = 0;
		// Message skipIndex is left out of the sequence; soundResId is played below.
		skippedMessageIndex = skipIndex;
		handler.postDelayed(stepTask, 300);
		textSwitcher.setText(null);
		textSwitcher.scrollTo(0,0);

		// Get the ringer mode
		if (audioManager != null)
		{
			final int ringerMode = audioManager.getRingerMode();
			
			// Determine if the phone allows notifications
			if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
				// Determine if the phone allows vibration
				if (noteSettings.getVibra()) {
					if (vibrator != null) {
						// Off and on durations alternate, starting with off: seven 30 ms pulses
						// after 270 ms gaps, about 2.1 s in all; repeat index -1 plays it once.
						long[] pattern = new long[] {270, 30, 270, 30, 270, 30, 270, 30, 270, 30, 270, 30, 270, 30 };
								vibrator.vibrate(pattern, -1);
					}
				}
				
				if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
					if (noteSettings.getPlays()) {
						// A new player is made on every call; the one before it is released here, the
						// last one in onReset.
						if (mediaPlayer != null) {
							mediaPlayer.release();
						}
						// If any step below throws, the exception is dropped and no sound plays,
						// but the player stays assigned so the next call or onReset still releases
						// it.
						mediaPlayer = new MediaPlayer();
						try {
							AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundResId);
							mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							afd.close();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
							mediaPlayer.setLooping(false);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (Exception mpe) {
						}
					}
				}
			}

		}

	}

	// Ensure that we release the media player any time the
	// mode action is reset
	@Override
	public void onReset() {
		// Stops everything onProgress started: the player is released and nulled, vibration is
		// cancelled and the pending message step is removed.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (vibrator != null)
			vibrator.cancel();
		handler.removeCallbacks(stepTask);
	}

	@Override
	public void showMessage(CharSequence text) {
		// Pending steps are removed so the sequence cannot overwrite this text; the scroll reset
		// runs 30 ms later.
		handler.removeCallbacks(stepTask);
		textSwitcher.setText(text);
		textSwitcher.postDelayed(new ScrollResetTask(this), 30);
	}

	// Display the text we get after the progress is done
	@Override
	public void showCompletedNote(String text) {
		// The text is not shown here; it is kept in pendingText for the listener on the switcher,
		// which onStateChanged makes clickable only while idle.
		pendingText = text;
		textSwitcher.setOnClickListener(textClickListener);
	}
	
	// Listener installed on the text view once a completion note is pending
	private final View.OnClickListener textClickListener = new SessionInfoOpenListener(this);
	
	@Override
	public void showAirplaneToast()
	{
		// Not cancelable, so back does not dismiss it; the single neutral button closes it.
		new AlertDialog
		.Builder(context)
		.setMessage(R.string.sorryairplane)
		.setCancelable(false)
		.setNeutralButton(R.string.histemptyok, new DialogDismissListener(this))
		.show();
	}

	/**
	 * The same Runnable instance is posted and removed, which lets removeCallbacks in onProgress,
	 * onReset and showMessage cancel pending steps.
	 */
	private final Runnable stepTask = new TypewriterTask(this);

}
