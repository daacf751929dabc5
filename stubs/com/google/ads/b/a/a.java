// Stand-in for the Google AdMob SDK's obfuscated ad request extras (com.google.ads.b.a.a):
// b(key, value) keeps a pair and returns this for chaining.
package com.google.ads.b.a;

import java.util.HashMap;
import java.util.Map;

public class a {
    public final Map<String, String> values = new HashMap<String, String>();

    public a b(String key, String value) {
        values.put(key, value);
        return this;
    }
}
