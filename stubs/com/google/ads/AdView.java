// Stand-in for the Google AdMob SDK's banner view (com.google.ads.AdView): a plain, empty View
// that keeps the last ad request it was given; no ad is fetched.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    public final AdSize size;
    public final String adUnitId;
    /** The last request passed to loadAd, or null. */
    public AdRequest lastRequest;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.size = size;
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: here only keeps the request. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
