// Stand-in for the Google AdMob SDK's ad request (com.google.ads.AdRequest): keeps the
// keywords, network extras and gender it is given.
package com.google.ads;

import com.google.ads.mediation.admob.AdMobAdapterExtras;
import java.util.Set;

public class AdRequest {
    public enum Gender {
        FEMALE
    }

    public Set<String> keywords;
    public AdMobAdapterExtras extras;
    public Gender gender;

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public void setNetworkExtras(AdMobAdapterExtras extras) {
        this.extras = extras;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }
}
