// Stand-in for the Google AdMob SDK's obfuscated ad request (com.google.ads.d): keeps the
// keywords, extras and gender it is given.
package com.google.ads;

import java.util.Set;

public class d {
    public Set<String> keywords;
    public com.google.ads.b.a.a extras;
    public f gender;

    public void a(Set<String> keywords) {
        this.keywords = keywords;
    }

    public void a(com.google.ads.b.a.a extras) {
        this.extras = extras;
    }

    public void a(f gender) {
        this.gender = gender;
    }
}
