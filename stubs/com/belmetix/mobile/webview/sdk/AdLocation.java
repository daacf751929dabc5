// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// an ad placement request.
package com.belmetix.mobile.webview.sdk;

public class AdLocation {
	public void setPlacement(Placement placement) {
	}
}
