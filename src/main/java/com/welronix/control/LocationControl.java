/*
 * Base for GPS switching. create picks a subclass from GPS support and the SDK level, isGpsEnabled
 * reads the GPS provider, and setGpsEnabled calls the subclass's apply only when the wanted state
 * differs from the current one. apply therefore acts as a toggle rather than setting a given
 * state.
 */
package com.welronix.control;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

public abstract class LocationControl {

	/**
	 * Cleared by isGpsEnabled when the provider check throws; once it is false, isGpsEnabled
	 * returns false without asking the LocationManager.
	 */
	protected boolean enabled;

	protected final LocationManager locationManager;

	protected final Context context;

	public static LocationControl create(final Context context) {
		final Context appContext = context.getApplicationContext();
		final int sdk = ActivityLauncher.getSdkVersion();
		
		LocationControl control;

		if (isGpsSupported(appContext)) {
			final LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
			// Below GINGERBREAD a settings broadcast is used; from GINGERBREAD on, a click on a
			// hosted widget's view is used.
			control = (sdk < Build.VERSION_CODES.GINGERBREAD) ? new SettingsLocationControl(appContext, true, manager) : new ViewLocationControl(appContext,
					true, manager);
		} else {
			control = new NullLocationControl(appContext);
		}
		 		
		return control;
	}
	
	public static boolean isGpsSupported(final Context context) {		
		boolean supported = true;
		// check if GPS exists on this device
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);		
		try {
		    // An IllegalArgumentException from this call is taken to mean the device has no GPS
		    // provider; the returned value itself is ignored.
		    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);		    
		} catch (final IllegalArgumentException iae) {
		    supported = false;	  
		}
		
		return supported;
	}	

	public boolean isGpsEnabled() {
		boolean gpsEnabled = false;
		if (this.enabled) {
			try {
				gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (final Exception e) {
				this.enabled = false;
			}
		}
		return gpsEnabled;
	}

	public void setGpsEnabled(final boolean wantGps) {
		// Nothing happens when GPS already matches the request, and the caller gets no report of
		// whether apply worked.
		if (wantGps != this.isGpsEnabled()) {
			this.apply();
		}
	}

	protected abstract void apply();

	protected LocationControl(final Context context, final boolean enabled, final LocationManager manager) {
		this.context = context.getApplicationContext();
		this.locationManager = manager;
		this.enabled = enabled;
	}
}
