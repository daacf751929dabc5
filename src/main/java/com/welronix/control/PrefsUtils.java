package com.welronix.control;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * Writes preference edits: save blocks and reports the result, apply writes in the background from
 * API 9 on.
 */
public final class PrefsUtils {

	public static boolean save(final SharedPreferences.Editor editor) {
		return editor.commit();
	}

	public static void apply(final SharedPreferences.Editor editor) {
		if (ActivityLauncher.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
}
