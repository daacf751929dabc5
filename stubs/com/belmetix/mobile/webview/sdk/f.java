// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// its entry point, giving the ad manager of the application.
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class f {
	public static h a(Application application) {
		return new h();
	}
}
