/*
 * Switches the device into a power-saving state and back again. applyProfile turns off whatever
 * the profile affects (GPS, wifi, Bluetooth, mobile data, brightness and timeout, animations,
 * sync, 3g) and records each prior state in prefs. restoreState later reads those keys, turns the
 * settings back on and removes most of the keys. Both calls end in waitAndRestore, which blocks,
 * polling the shared changing flags against lastActionTime until the asynchronous transitions
 * settle. WallpaperSaveTask reports its result through the "wps" key. initialize must run first,
 * and the save task writes nothing unless loadWallpaper has set wallpaperDrawable.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.welronix.control.AnimationSettings;
import com.welronix.control.WimaxControl;
import com.welronix.control.WimaxState;
import com.welronix.control.BrightnessSettings;
import com.welronix.control.LocationControl;
import com.welronix.control.MobileDataSwitch;
import com.welronix.control.PrefsUtils;
import com.welronix.control.ActivityLauncher;
import com.welronix.control.RadioControl;
import com.welronix.control.ToggleSetting;
import com.welronix.control.WallpaperHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.acra.ACRA;

public class PowerStateManager {

	/**
	 * Creates every helper from the given context, so this must be called before any other method.
	 * The bitmap flags are looked up by name. If any field is missing, the exception replaces
	 * decodeOptions with plain defaults, which discards any flags already set.
	 */
	public void initialize(SharedPreferences prefs, Context context, Activity activity) {

		this.prefs = prefs;
		this.settings = new SettingsPrefs(this.prefs);
		this.context = context;
		this.activity = activity;
		this.resolver = this.context.getContentResolver();
		this.bluetooth = new RadioControl(this.context);
		this.gps = LocationControl.create(this.context);
		this.brightness = new BrightnessSettings(resolver, activity);
		this.animation = new AnimationSettings();
		this.sync = new ToggleSetting();
		this.threeG = new MobileDataSwitch(this.context);
		this.mobileData = new WimaxControl(this.context);
		this.wifi = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		this.wallpaper = new WallpaperHelper(this.context);
		
		try {
			
			// Optional decode flags, set reflectively.
			BitmapFactory.Options.class.getField("inPurgeable").set(decodeOptions, true);
			BitmapFactory.Options.class.getField("inInputShareable").set(decodeOptions, true);
			BitmapFactory.Options.class.getField("inPreferQualityOverSpeed").set(decodeOptions, true);
			
		} catch (Exception e) {
			decodeOptions = new BitmapFactory.Options();
		}
	}

	public ToggleSetting getSync()
	{
		return sync;
	}
	
	public void loadWallpaper() {
		
		wallpaperDrawable = wallpaper.getDrawable();
	}
	
	/**
	 * Returns false only if waitAndRestore times out. The call blocks for at least three seconds.
	 */
	public boolean applyProfile (PowerProfile profile) {
		
		// Mark that actions started.
		this.lastActionTime = SystemClock.uptimeMillis();
		
		// These defaults are what gets saved for settings the profile leaves alone. False means
		// "was not on", an empty string means nothing to restore, and a timeout of -1 marks a
		// failed read.
		boolean oldGpsState = false;
		boolean oldWifiState = false;
		boolean oldBluetoothState = false;
		boolean oldSyncState = false;
		boolean old3gState = false;
		boolean new3gState = false;
		boolean gpsChanged = false;
		boolean mobileDataDisabled = false;
		String oldBrightness = "";
		String oldAnim = "";
		int oldTimeout = 0;
		
		// Turning GPS off.
		if (profile.affectsGps(this.settings)) {

			oldGpsState = this.gps.isGpsEnabled();
			
			if (oldGpsState) {
				
				this.gps.setGpsEnabled(false);
				gpsChanged = true;
			}
		}

		// Turning wifi off.
		this.wifiChanging = false;
		this.wifiRetry = false;
		// wifi is null when the service is unavailable. An exception leaves oldWifiState as it was
		// last read, and wifiChanging false.
		if (profile.affectsWifi(this.settings) && null != wifi) {
			
			try {
				
				oldWifiState = wifi.isWifiEnabled();
				if (oldWifiState) {
	
					wifi.disconnect();
					wifi.setWifiEnabled(false);
					this.wifiChanging = true;
				}
				
			} catch (Exception e) {}
		}
	
		// Turn bluetooth off.
		oldBluetoothState = (bluetooth.getRadioState() == RadioControl.stateOn);
		this.bluetoothChanging = false;
		// Bluetooth is left on while a profile connection exists. The else branch also runs when
		// the profile doesn't affect Bluetooth, and it clears oldBluetoothState so that restore
		// won't turn the radio on.
		if (profile.affectsBluetooth(this.settings) && ! bluetooth.isProfileConnected()) { 
			
			// The wait loop only watches Bluetooth if setRadioEnabled reports that a change
			// started.
			this.bluetoothChanging = bluetooth.setRadioEnabled(false);
			
		} else {
			
			oldBluetoothState = false;
		}
		
		// Mobile data off.
		boolean affectsMobileData = profile.affectsMobileData(this.settings);      
		WimaxState dataState = this.mobileData.getState();
		this.mobileDataChanging = false;
		// toggle is called only in the ON or TURNING_ON states, so it always switches data off.
		// mobileDataDisabled records this for restore.
		if ((dataState == WimaxState.ON || dataState == WimaxState.TURNING_ON) && affectsMobileData) {
           
            this.mobileData.toggle();
            mobileDataDisabled = true;
            this.mobileDataChanging = true;
		}

		
		// Brightness and screen timeout.
		if (profile.affectsBrightness(this.settings)) {
			this.brightness.readSettings();
			
			// Brightness.
			int dim = this.settings.getDim();
			// A stored -1 falls back to a dim level of 47.
			if (-1 == dim) {
				dim = 47;
			}
			
			// Automatic mode or brighter than the dim level.
			if (Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == this.brightness.getBrightnessMode() || dim < this.brightness.getBrightness()) {
				try {
					// The state is serialized before any change, so restore gets the original
					// settings back. On IOException an empty string is stored instead.
					oldBrightness = ActivityLauncher.serialize(this.brightness);
					this.brightness.setAutoBrightness(false);
					if (dim < this.brightness.getBrightness()) {
						this.brightness.setBrightness(dim);
					}
					this.brightness.setDimScreen(true);
					this.brightness.applyOnUiThread();
				} catch (IOException ioe) {
					oldBrightness = "";
				}
			}
			
			// Screen timeout.
			try {
				// The setting is stored in seconds and written in milliseconds, so 15 becomes
				// 15000. A failed read or write stores -1, and restore then skips the timeout.
				oldTimeout = Settings.System.getInt(this.resolver, Settings.System.SCREEN_OFF_TIMEOUT);
				int timeout = this.settings.getTimeout() * 1000;
				if (! Settings.System.putInt(this.resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout)) {
					
					oldTimeout = -1;
				}
			} catch (Settings.SettingNotFoundException snfe) {
				
				oldTimeout = -1;
			}
		}
		
		// Animations.
		if (this.settings.getAnim() && this.animation.isAnimationOn()) {
			
			try {
				oldAnim = ActivityLauncher.serialize(this.animation);
			} catch (IOException e) {
				oldAnim = "";
			}
			
			// A length of one or less means serialization failed, so animations are left on.
			// restoreState uses the same test.
			if (1 < oldAnim.length()) {
				this.animation.disableAnimations();
				this.animation.apply();
			}
		}
		
		// Wallpaper.
		this.wallpaperSaving = false;
		if (this.settings.getControlWallpaper()) {
			
			// Removing "wps" first makes waitAndRestore wait until the task writes the key back,
			// with either true or false.
			PrefsUtils.save(prefs.edit().remove("wps"));
			
			// If hasWallpaperInfo is true, no task starts and nothing waits on the wallpaper.
			if (! this.wallpaper.hasWallpaperInfo()) {
				this.wallpaperSaving = true;
				new WallpaperSaveTask(this).execute((Void)null);
			}
		}
		
		// Sync.
		if (sync.getEnabled()) {
			
			try {
				// The flag is set before the call, so sync is still recorded as previously on even
				// if setEnabled throws.
				oldSyncState = true;
				sync.setEnabled(false);
			} catch (Exception e) {}
		}
		
		// 3g.
		old3gState = this.threeG.isDataEnabled();
		
		if (old3gState && affectsMobileData) {
		   
            // If the switch isn't ready, new3gState stays false. waitAndRestore then makes one
            // late attempt, because retry3g is affectsMobileData.
            if (this.threeG.isReady()) {
            	
            	new3gState = this.threeG.setDataEnabled(false);
            }
		}
		
		// Save previous states.
		this.prefs.edit()
			.putBoolean("statewifi", oldWifiState)
			.putBoolean("stateblue", oldBluetoothState)
			.putBoolean("statesync", oldSyncState)
			.putBoolean("prestate3g", old3gState)
			.putBoolean("poststate3g", new3gState)
			.putBoolean("turnedoff4GWiMax", mobileDataDisabled)
			.putBoolean("turnedoffgps", gpsChanged)
			.putString("statebrightness", oldBrightness)
			.putInt("statescreentimeout", oldTimeout)
			.putString("anim", oldAnim)
			.putLong("phonemodelastchangetime", System.currentTimeMillis())
			.putBoolean("phonemode", true)
			.commit();
		
		// Passing false makes the loop watch the disabling transitions.
		return waitAndRestore(false, affectsMobileData);
	}
	
	/**
	 * Returns false only on timeout. Missing keys fall back to the defaults read below.
	 */
	public boolean restoreState(PowerProfile profile) {
		
		// Mark that changes started.
		this.lastActionTime = SystemClock.uptimeMillis();
		
		boolean affectsMobileData = profile.affectsMobileData(this.settings);
		
		// Mobile data back on.
		this.mobileDataChanging = false;
		WimaxState dataState = this.mobileData.getState();
		// A missing key defaults to true, so data is toggled on whenever it is currently off or
		// turning off.
		if (affectsMobileData && this.prefs.getBoolean("turnedoff4GWiMax", true) && (dataState == WimaxState.OFF || dataState == WimaxState.TURNING_OFF)) {

			mobileData.toggle();
			this.mobileDataChanging = true;
		}

		// 3g is re-enabled only if it was on before and the disable call returned true. These two
		// keys are not removed at the end of this method.
		if (affectsMobileData && this.prefs.getBoolean("prestate3g", true) && this.prefs.getBoolean("poststate3g", true)) {
			
			if (! this.threeG.isDataEnabled()) {
				
				this.threeG.setDataEnabled(true);
			}
		}
		
		// Unlike the other keys, a missing GPS key defaults to false, so GPS stays off.
		if (profile.affectsGps(this.settings) && this.prefs.getBoolean("turnedoffgps", false)) {
			
			this.gps.setGpsEnabled(true);
		}
		
		// Turn bluetooth on.
		this.bluetoothChanging = false;
		if (profile.affectsBluetooth(this.settings) && prefs.getBoolean("stateblue", true)) {

			bluetooth.setRadioEnabled(true);
			this.bluetoothChanging = true;
		}

		// Brightness and screen timeout.
		if (profile.affectsBrightness(this.settings)) {

			// On success, the deserialized instance replaces the brightness field and is bound to
			// the current resolver and activity. On any exception, a fresh instance reads the
			// current settings and applies nothing.
			String savedBrightness = prefs.getString("statebrightness", "0");
			try {
				brightness = (BrightnessSettings)ActivityLauncher.deserialize(savedBrightness);
				brightness.bind(resolver, activity);
				brightness.applyOnUiThread();
			} catch (Exception e) {
				brightness = new BrightnessSettings(resolver, activity);
				brightness.readSettings();
			}
			
			// Screen timeout.
			int timeout = prefs.getInt("statescreentimeout", 30*1000);
			if (-1 != timeout) {
				
				if (! Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout)) {
					
					ACRA.getErrorReporter().putCustomData("Timeout", Integer.toString(timeout));
					ACRA.getErrorReporter().putCustomData("Resolver", resolver.toString());
					ACRA.getErrorReporter().handleSilentException(new Exception("SetScreenTimeout"));
				}
			}
		}
		
		// Animations.
		String savedAnim = prefs.getString("anim", "");

		// An empty saved string means animations were not changed, so nothing is done.
		if (1 < savedAnim.length()) {
			
			try {
				this.animation = (AnimationSettings)ActivityLauncher.deserialize(savedAnim);
				this.animation.restore();
				this.animation.apply();
			} catch (Exception e) {
				// Deserialization or apply failed, so the defaults are applied instead.
				this.animation = new AnimationSettings();
				this.animation.setDefaults();
				this.animation.apply();
			}
		}
		
		// Sync.
		boolean oldSyncState = prefs.getBoolean("statesync", true);
		if (sync.getEnabled() != oldSyncState) {
			 
			try {
				sync.setEnabled(oldSyncState);
			} catch (Exception e) {}
		}
		
		// Turn wifi back on.
		this.wifiChanging = false;
		this.wifiRetry = false;
		
		if (profile.affectsWifi(this.settings) && prefs.getBoolean("statewifi", true) && null != wifi) {
			
			boolean wifiOnHasToBeDeferred = false; 
			
			// When mobile data is coming back on and the Sfwf setting is enabled, wifi is
			// deferred. wifiRetry then makes the wait loop enable wifi once data stops changing.
			if (this.mobileDataChanging && this.settings.getSfwfEnabled()) {
				
				wifiOnHasToBeDeferred = true;
			}
			
			if (! wifiOnHasToBeDeferred) {
				
				try {

					if (wifi.setWifiEnabled(true)) {
					
						// wifiChanging is set only if setWifiEnabled accepted the request.
						wifi.startScan();
						this.wifiChanging = true;
					}
				} catch (Exception e) {}
			} else {
				
				this.wifiRetry = true;
			}
		}
		
		// Get the wallpaper stored by the backup.
		if (this.settings.getControlWallpaper() && prefs.getBoolean("wps", true)) {
			
			FileInputStream in = null;
			Bitmap bitmap = null;
			try {
				in = context.openFileInput("wallpaperbits.png");
				bitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
			} catch (FileNotFoundException fnf) {} 
			catch (OutOfMemoryError oome) {} 
			finally {
			    if (in != null) {
			        try {
						in.close();
					} catch (IOException e) {}
			    }
			}
			
			if (null != bitmap) {
				
				try {
					wallpaper.setBitmap(bitmap);
				} catch (IllegalArgumentException e) {
					// If setBitmap rejects the bitmap, the wallpaper is cleared.
					wallpaper.clear();
				}
				
				bitmap.recycle();
			}
			
			context.deleteFile("wallpaperbits.png");
		}
		
		// Clear saved states.
		prefs.edit().remove("statewifi")
					.remove("statesync")
					.remove("wps")
					.remove("turnedoff4GWiMax")
					.remove("turnedoffgps")
					.remove("stateblue")
					.remove("anim")
					.putBoolean("phonemode", false)
					.commit();
		
		// Passing true makes the loop watch the enabling transitions.
		return waitAndRestore(true, affectsMobileData);
	}
	
	/**
	 * Polls every 500 ms, for at least 3 s and at most about 15.5 s after lastActionTime. turningOn
	 * picks the transition direction watched and the final 3g state; the method returns false on
	 * timeout.
	 */
	private boolean waitAndRestore (boolean turningOn, boolean retry3g) {
		
		boolean timedOut = false;
		
		// The loop keeps going while any flag is set. Even with every flag clear, it runs until
		// three seconds have passed since lastActionTime.
		while (this.bluetoothChanging ||
				this.wifiChanging ||
				this.wallpaperSaving ||
				this.mobileDataChanging ||
				SystemClock.uptimeMillis() - this.lastActionTime < 3000 ) { // Minimum time.
				
				android.os.SystemClock.sleep(500);
				
				// WiFi changing check.
				if (this.wifiChanging) {
					int wifiState = wifi.getWifiState();
					// The flag survives only while the state is the intermediate one for this
					// direction. Any other state, including an error, ends the wait.
					this.wifiChanging = (wifiState == (turningOn ? WifiManager.WIFI_STATE_ENABLING : WifiManager.WIFI_STATE_DISABLING));
					if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
						wifi.startScan();
					}
				}

				// Bluetooth changing check.
				if (this.bluetoothChanging) {
					int bluestate = bluetooth.getRadioState();
					this.bluetoothChanging = (bluestate == (turningOn ? RadioControl.stateTurningOn : RadioControl.stateTurningOff) );
				}
				
				// Wallpaper changing check.
				if (this.wallpaperSaving) {
					// The save is done once the task has written "wps", whether with true or
					// false.
					this.wallpaperSaving = ! prefs.contains("wps");
				}
				
				// Mobile data changing check.
				if (this.mobileDataChanging) {
					
					WimaxState dataState = this.mobileData.getState();
					this.mobileDataChanging = (dataState == WimaxState.TURNING_OFF || dataState == WimaxState.TURNING_ON);
					
					// This is where deferred wifi gets enabled. Setting wifiChanging keeps the
					// loop running until wifi finishes turning on.
					if (! this.mobileDataChanging && this.wifiRetry) {
						
						this.wifiRetry = false;
						
						try {
							if (wifi.setWifiEnabled(true)) {
								wifi.startScan();
								this.wifiChanging = true;
							}
						} catch (Exception e) {}
					}
				}
				
				//Time out check.
				if (SystemClock.uptimeMillis() - this.lastActionTime > 15000) {
					timedOut = true;
					break;
				}
		}
	
		// Reset change flags.
		this.wifiRetry = false;
		this.wallpaperSaving = false;
		this.mobileDataChanging = false;
		this.bluetoothChanging = false;
		this.wifiChanging = false;
		
		// If the 3g switch wasn't ready, there is one more attempt after 500 ms, in the direction
		// given by turningOn. Its result is ignored.
		if (retry3g && ! this.threeG.isReady() ) {
			
			android.os.SystemClock.sleep(500);
			this.threeG.setDataEnabled(turningOn);
		}
		
		return ! timedOut;
	}
	
	/**
	 * context, prefs, wallpaper and wallpaperDrawable are package-visible because
	 * WallpaperSaveTask reads them.
	 */
	Context context;
	
	SharedPreferences prefs;
	private SettingsPrefs settings;
	private WifiManager wifi;
	private RadioControl bluetooth;
	private WimaxControl mobileData;
	private LocationControl gps;
	private boolean wifiRetry = false;
	private boolean mobileDataChanging = false;
	private boolean bluetoothChanging = false;
	private boolean wifiChanging = false;
	private boolean wallpaperSaving = false;
	private ToggleSetting sync;
	private BrightnessSettings brightness;
	private AnimationSettings animation;
	private MobileDataSwitch threeG;
	/**
	 * initialize may replace this with a fresh instance that has no flags set.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private Activity activity;
	private ContentResolver resolver;
	WallpaperHelper wallpaper;
	Drawable wallpaperDrawable = null;
	/**
	 * Set from uptimeMillis at the start of each apply or restore. It is the base for both the
	 * minimum wait and the timeout.
	 */
	private long lastActionTime;
}
