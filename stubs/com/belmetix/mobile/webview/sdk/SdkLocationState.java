// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// its location state (no state is ever given out by the stand-in SdkManager).
package com.belmetix.mobile.webview.sdk;

import android.location.Location;

public class SdkLocationState {
	public boolean isLive() {
		return false;
	}

	public Location getLastKnownLocation() {
		return null;
	}
}
