/*
 * Gathers identifiers and descriptions of the host app and device: the package name as referer, a
 * user agent, stored or hashed device ids, and package version data. Instances hold no state. Each
 * value is read from the Context or the platform on every call, except the random id, which is
 * kept in private preferences once it has been made.
 */
package com.belmetix.mobile.webview.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

public class DeviceInfo {

	private static DeviceInfo _instance;

	public static DeviceInfo getInstance(Context context) {
		if (_instance == null) {
			_instance = new DeviceInfo(context);
		}
		return _instance;
	}

	protected DeviceInfo(Context context) {
	}

	public String getReferer(Context context) {
		return context.getPackageName();
	}

	public String getUserAgent(Context context) {
		// For an app labelled Foo at version 1.2 on Android 4.4 this gives "Foo/1.2 (Linux;
		// Android 4.4; <model>)"; a failed package lookup puts null in the version slot.
		return getAppName(context) + "/" + getAppVersionName(context) + " (Linux; Android " + getOsVersion() + "; " + Build.MODEL + ")";
	}

	// OpenUDID: a random 64-bit id kept for the app once made
	public String getOpenUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String udid = prefs.getString("openudid", null);
		if (udid == null) {
			udid = Long.toHexString(new SecureRandom().nextLong());
			// commit writes synchronously, so the id is stored before it is returned, and later
			// calls read it back instead of drawing a new one.
			prefs.edit().putString("openudid", udid).commit();
		}
		return udid;
	}

	// ODIN-1: SHA-1 of the Android id, in hex
	public String getOdin(Context context) {
		String androidId = getAndroidId(context);
		if (androidId == null) {
			return null;
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"))) {
				// Each digest byte becomes two lowercase hex digits, so the 20-byte SHA-1 gives 40
				// characters; %02x keeps the leading zero and shows a negative byte as its
				// unsigned value, e.g. 0x0a as 0a and -1 as ff.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e("Acme SDK", "Not able to compute ODIN", e);
			return null;
		}
	}

	public String getImei(Context context) {
		try {
			// Any exception, for instance a missing phone permission, returns null.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public String getAppIconPath(Context context) {
		return "android.resource://" + context.getPackageName() + "/" + context.getApplicationInfo().icon;
	}

	public int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// -1 means the package lookup failed.
		return info != null ? info.versionCode : -1;
	}

	public String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	private PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getLocale(Context context) {
		return Locale.getDefault().toString();
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getOsVersionCode() {
		return Build.VERSION.SDK_INT;
	}
}
