/*
 * Caches the freshest last-known location across enabled providers in one shared instance built on
 * the application context. getLastLocation returns null until refresh has run and found a fix;
 * without location permission it stays null.
 */
package com.belmetix.mobile.webview.device;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class LocationProvider {

	private static LocationProvider _instance;

	private final LocationManager locationManager;

	private Location lastLocation;

	public static LocationProvider getInstance(Context context) {
		if (_instance == null) {
			_instance = new LocationProvider(context.getApplicationContext());
		}
		return _instance;
	}

	private LocationProvider(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	// keeps the newest last known location of the enabled providers
	public void refresh() {
		try {
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				// Only a strictly newer fix replaces the cached one, so on equal times the earlier
				// provider's location stays. The cache is never cleared.
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
			}
		} catch (SecurityException e) {
			Log.i("Acme SDK", "No location permission");
		}
	}

	public Location getLastLocation() {
		return lastLocation;
	}
}
