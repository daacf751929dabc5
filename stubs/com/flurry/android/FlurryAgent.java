// Stand-in for the Flurry analytics and ads SDK (com.flurry.android.FlurryAgent), which can't be
// had here: the members the app calls, each doing nothing.
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void onPageView() {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void onError(String errorId, String message, String errorClass) {
    }

    public static void initializeAds(Context context) {
    }

    public static void getAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size, long timeout) {
    }
}
