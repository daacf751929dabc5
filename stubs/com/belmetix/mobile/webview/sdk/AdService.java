// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// its entry point, giving the ad manager of the application.
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class AdService {
	public static AdManager getAdManager(Application application) {
		return new AdManager();
	}
}
