// Stand-in for the Google AdMob SDK's ad request extras
// (com.google.ads.mediation.admob.AdMobAdapterExtras): addExtra(key, value) keeps a pair and
// returns this for chaining.
package com.google.ads.mediation.admob;

import java.util.HashMap;
import java.util.Map;

public class AdMobAdapterExtras {
    public final Map<String, String> values = new HashMap<String, String>();

    public AdMobAdapterExtras addExtra(String key, String value) {
        values.put(key, value);
        return this;
    }
}
