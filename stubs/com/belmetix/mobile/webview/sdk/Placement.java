// Stand-in for the Belmetix ad-network SDK (com.belmetix.mobile.webview.sdk), which cannot be had:
// the placement of an ad request.
package com.belmetix.mobile.webview.sdk;

public enum Placement {
	RegistrationAtLaunch
}
