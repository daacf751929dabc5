// Stand-in for the Google AdMob SDK's ad size (com.google.ads.AdSize): BANNER is the banner size.
package com.google.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
