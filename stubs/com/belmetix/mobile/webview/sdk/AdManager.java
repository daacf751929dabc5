// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// the ad manager; no ad is ever ready and nothing is shown.
package com.belmetix.mobile.webview.sdk;

public class AdManager {
	public boolean isAdReady() {
		return false;
	}

	public void showAd() {
	}

	public AdLocation newAdLocation() {
		return new AdLocation();
	}

	public void requestAd(AdLocation location) {
	}
}
