/*
 * Extends DeviceInfo with a lazily created singleton. It adds SDK version strings read from a
 * properties file, age and postal data looked up through SdkManager, a locale fallback, and a
 * location string in the form latitude;longitude;accuracy. toJson refreshes the LocationProvider,
 * then gathers these values and the inherited device fields into one JSON object string. The
 * properties load on first read and are kept until clearCache is called.
 */
package com.belmetix.mobile.webview.device;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.belmetix.mobile.webview.sdk.SdkLocationState;
import com.belmetix.mobile.webview.sdk.SdkManager;

import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionConfig extends DeviceInfo {
	private Properties _properties;

	/**
	 * Set once by createInstance and returned from then on, so the Context passed to later calls
	 * does not affect construction.
	 */
	private static VersionConfig _instance;

	public static VersionConfig getInstance(Context context) {
		if (_instance == null) {
			_instance = createInstance(context);
		}
		if (_instance == null) {
			throw new IllegalStateException();
		}
		return _instance;
	}

	public static VersionConfig createInstance(Context context) {
		if (_instance == null) {
			_instance = new VersionConfig(context);
		}
		return _instance;
	}

	private VersionConfig(Context context) {
		super(context);
	}

	/**
	 * Loads the properties once through ConfigLoader. If loading returns null, each later call
	 * tries again, and every key reads as null until loading succeeds.
	 */
	private String readProperty(Context context, String key) {
		if (_properties == null) {
			_properties = ConfigLoader.getInstance(context).loadProperties(
					context);
		}
		if (_properties != null) {
			return _properties.getProperty(key);
		}
		return null;
	}

	public String getAdVersion(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		String adVersion = readProperty(context, "PFLEX_AD_VERSION");
		// A missing PFLEX_AD_VERSION comes back as an empty string, while getSdkVersionName
		// returns null for its missing key.
		return adVersion == null ? "" : adVersion;
	}

	public String getSdkInfo(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		// For example, OS version 4.4 and version name 1.2 give "Android 4.4 Sdk 1.2"; a missing
		// version name prints as "null".
		return String.format("Android %s Sdk %s", getOsVersion(),
				getSdkVersionName(context));
	}

	public String getSdkVersionName(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}

		return readProperty(context, "PFLEX_SDK_VERSION_NAME");
	}

	public String getAgeRange(Context context) {
		Application app = (Application) context.getApplicationContext();
		SdkManager sdk = SdkManager.getInstance(app);
		String ageRange = null;
		if (sdk.isAvailable()) {
			// Age data is read only when the SDK reports it is available; the stored age key is
			// resolved through lookup into range text.
			String ageKey = sdk.getUserInfo().getAgeKey();
			if (ageKey != null) {
				ageRange = sdk.lookup(ageKey);
			}
		}
		String minAge = null;
		String maxAge = null;
		if (ageRange != null) {
			// The range text is either "65+" or "min-max"; e.g. "25-34" gives "min=25;max=34", and
			// "65+" gets 150 as its upper bound.
			if (ageRange.equals("65+")) {
				minAge = "65";
				maxAge = "150";
			} else {
				String[] result = ageRange.split("-");
				minAge = result[0];
				maxAge = result[1];
			}
		}
		return ageRange != null ? String.format("min=%s;max=%s", minAge, maxAge)
				: null;
	}

	public String getPostalLocation(Context context) {
		Application app = (Application) context.getApplicationContext();
		SdkManager sdk = SdkManager.getInstance(app);
		String zip = null;
		String country = null;
		if (sdk.isAvailable()) {
			// The country is looked up only after a zip is found and defaults to "US", e.g. zip
			// 12345 with no country gives "zip=12345;country=US".
			zip = sdk.lookup(sdk.getUserInfo().getZip());
			if (zip != null) {
				String countryKey = sdk.getUserInfo().getCountry();
				if (countryKey != null) {
					country = sdk.lookup(countryKey);
				}
			}
		}
		return zip != null ? String.format("zip=%s;country=%s", zip, country == null ? "US" : country) : null;
	}

	@Override
	public String getLocale(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		// Uses the configuration locale, e.g. "en_US", and asks the SDK for its default only when
		// that locale is null.
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			// Fall back to the SDK's default locale
			Application app = (Application) context.getApplicationContext();
			SdkManager sdk = SdkManager.getInstance(app);
			return sdk.getDefaultLocale();
		} else {
			return locale.toString();
		}
	}

	/**
	 * Dropping the properties makes the next readProperty load them again through ConfigLoader.
	 */
	public void clearCache() {
		_properties = null;
	}

	protected String getLocation(Context context) {
		Application app = (Application) context.getApplicationContext();
		SdkManager sdk = SdkManager.getInstance(app);
		final SdkLocationState locationState = sdk.getLocationState();
		if (locationState == null) {
			return null;
		}
		Location location;
		// A live location state tries the provider's latest fix first. With no fix, or when the
		// state is not live, the method uses the state's last known location in the same format.
		if (locationState.isLive()) {
			LocationProvider locProvider = LocationProvider
					.getInstance(context);
			location = locProvider.getLastLocation();
			if (location != null) {
				return Double.toString(location.getLatitude()) + ";"
						+ Double.toString(location.getLongitude()) + ";"
						+ Float.toString(location.getAccuracy());
			}
		}
		location = locationState.getLastKnownLocation();
		return location != null ? Double.toString(location.getLatitude()) + ";"
				+ Double.toString(location.getLongitude()) + ";"
				+ Float.toString(location.getAccuracy()) : null;
	}

	public String toJson(Context context) {
		LocationProvider locProvider = LocationProvider.getInstance(context);
		// The refresh runs before getLocation reads this provider's last location later in the
		// method.
		locProvider.refresh();

		JSONObject json = new JSONObject();
		try {
			json.put("AppName", getAppName(context));
			json.put("AppIconPath", getAppIconPath(context));
			json.put("AppVersionCode", getAppVersionCode(context));
			json.put("AppVersionName", getAppVersionName(context));
			json.put("Locale", getLocale(context));
			json.put("OsVersion", getOsVersion());
			json.put("OsVersionCode", getOsVersionCode());
			json.put("PostalCode", getPostalLocation(context));
			json.put("UserAgent", getUserAgent(context));
			json.put("AgeRange", getAgeRange(context));
			json.put("OpenUDID", getOpenUdid(context));
			json.put("IMEI", getImei(context));
			json.put("ODIN", getOdin(context));
			json.put("AndroidID", getAndroidId(context));
			// Location is added only when a value exists. If any put throws JSONException, the
			// keys added so far remain and the method still returns that partial JSON.
			if (getLocation(context) != null) {
				json.put("Location", getLocation(context));
			}
		} catch (JSONException e) {
			Log.e("Acme SDK", "Exception in creating version config");
		}

		return json.toString();
	}
}
