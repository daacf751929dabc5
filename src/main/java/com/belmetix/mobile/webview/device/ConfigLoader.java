/*
 * Reads a properties file bundled in the app's assets through one lazily created loader, returning
 * null when the asset cannot be opened or parsed.
 */
package com.belmetix.mobile.webview.device;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {

	private static ConfigLoader _instance;

	public static ConfigLoader getInstance(Context context) {
		if (_instance == null) {
			_instance = new ConfigLoader();
		}
		return _instance;
	}

	// assets/pflex.properties ships with the app
	public Properties loadProperties(Context context) {
		try {
			InputStream in = context.getAssets().open("pflex.properties");
			try {
				Properties properties = new Properties();
				properties.load(in);
				return properties;
			} finally {
				// Closing in finally releases the asset stream whether load succeeds or throws.
				in.close();
			}
		} catch (IOException e) {
			Log.e("Acme SDK", "Not able to load pflex.properties", e);
			return null;
		}
	}
}
