// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// the ad manager; no ad is ever ready and nothing is shown.
package com.belmetix.mobile.webview.sdk;

public class h {
	// whether an ad is ready to show
	public boolean g() {
		return false;
	}

	// shows the ad
	public void q() {
	}

	// a new ad placement request
	public g s() {
		return new g();
	}

	// sends the placement request
	public void a(g request) {
	}
}
