// Stand-in for the Google AdMob SDK's ad size (com.google.ads.AdSize): b is the banner size.
package com.google.ads;

public final class AdSize {
    public static final AdSize b = new AdSize();

    private AdSize() {
    }
}
