// Stand-in for the Google AdMob SDK's obfuscated gender of an ad request (com.google.ads.f).
package com.google.ads;

public enum f {
    FEMALE
}
