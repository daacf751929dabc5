// Stand-in for the Google AdMob SDK's obfuscated size holder (com.google.ads.g): b is the banner size.
package com.google.ads;

public final class g {
    public static final AdSize b = AdSize.b;

    private g() {
    }
}
