package com.welronix.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Static helpers shared by the activities, receivers and controls.
 */
public final class ActivityLauncher {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Starts the activity; false when no activity handles the intent.
	 */
	public static boolean launch(final Context context, final Intent intent) {
		boolean started = false;
		try {
			context.startActivity(intent);
			started = true;
		} catch (final ActivityNotFoundException e) {
		}
		return started;
	}

	/**
	 * Animates the activity change that was just started or finished; needs API 5.
	 */
	public static void setTransition(final Activity activity, final int enterAnim, final int exitAnim) {
		if (getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * Java serialization as Base64 text, so the object fits in a preference string.
	 */
	public static String serialize(final Serializable object) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Inverse of serialize. Empty or damaged text throws.
	 */
	public static Object deserialize(final String text) throws IOException, ClassNotFoundException {
		final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String readStream(final InputStream stream) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		try {
			int read;
			while ((read = stream.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
		} finally {
			stream.close();
		}
		return bytes.toString("UTF-8");
	}

	public static boolean isOnline(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	/**
	 * Global settings from API 17, system settings before.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isAirplaneModeOn(final Context context) throws Settings.SettingNotFoundException {
		final int on = (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				? Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON)
				: Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);
		return on != 0;
	}

	/**
	 * Samsung's keep-on mode; the setting exists only on those devices, elsewhere this throws.
	 */
	public static boolean isKeepOnMode(final Context context) throws Settings.SettingNotFoundException {
		return Settings.System.getInt(context.getContentResolver(), "keep_on_mode") != 0;
	}

	public static boolean isDataEnabled(final Context context) {
		return new MobileDataSwitch(context).isDataEnabled();
	}

	/**
	 * Whether the device has a phone radio whose data can be switched.
	 */
	public static boolean hasPhoneRadio(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return (tm != null) && (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The sticky battery broadcast, or null when there is none yet.
	 */
	public static Intent getBatteryIntent(final Context context) {
		return context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Battery level in percent, -1 when unknown.
	 */
	public static int getBatteryLevel(final Context context) {
		final Intent battery = getBatteryIntent(context);
		int level = -1;
		if (battery != null) {
			final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			final int raw = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			if ((raw >= 0) && (scale > 0)) {
				level = raw * 100 / scale;
			}
		}
		return level;
	}

	public static boolean isTablet(final Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * The accessibility font when the user enlarged the system font.
	 */
	public static boolean useAccFont(final Context context) {
		return context.getResources().getConfiguration().fontScale > 1.0f;
	}

	/**
	 * A file on external storage, outside the app's data, so it outlives a reinstall.
	 */
	public static String getFilePath(final String name) {
		return new File(Environment.getExternalStorageDirectory(), ".powermax_" + name).getPath();
	}

	/**
	 * Buying goes through the store or the web, both need a connection.
	 */
	public static boolean canPurchase(final Context context) {
		return isOnline(context);
	}

	/**
	 * Device and package lines for the report e-mail.
	 */
	public static String describePackage(final Context context, final String packageName) {
		String version;
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (final PackageManager.NameNotFoundException e) {
			version = "not installed";
		}
		return String.format("Device=%s %s (%s)\nSDK=%d\n%s=%s\n----\n\n", Build.MANUFACTURER, Build.MODEL,
				Build.PRODUCT, getSdkVersion(), packageName, version);
	}
}
