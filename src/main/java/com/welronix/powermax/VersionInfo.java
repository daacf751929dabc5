package com.welronix.powermax;

import android.content.Context;
import android.content.pm.PackageManager;

public final class VersionInfo {

	/**
	 * The installed versionCode, or -1 when the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
