// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// its manager, which here always reports the SDK unavailable and knows nothing about the user.
package com.belmetix.mobile.webview.sdk;

import android.app.Application;

public class SdkManager {

	public static class UserInfo {
		public String getAgeKey() {
			return null;
		}

		public String getZip() {
			return null;
		}

		public String getCountry() {
			return null;
		}
	}

	private static final SdkManager INSTANCE = new SdkManager();

	public static SdkManager getInstance(Application application) {
		return INSTANCE;
	}

	public boolean isAvailable() {
		return false;
	}

	public UserInfo getUserInfo() {
		return new UserInfo();
	}

	public String lookup(String key) {
		return null;
	}

	public String getDefaultLocale() {
		return null;
	}

	public SdkLocationState getLocationState() {
		return null;
	}
}
