/* Stand-in for Google Analytics (Tracker): adds its own fields to each hit map it is sent and logs it; no service here. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new LinkedHashMap<>();

    Tracker(String trackingId, String appId) {
        fields.put("tid", trackingId);
        fields.put("aid", appId);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableExceptionReporting(" + enabled + ")");
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableAdvertisingIdCollection(" + enabled + ")");
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(GoogleAnalytics.TAG, "enableAutoActivityTracking(" + enabled + ")");
    }

    public synchronized void setScreenName(String screenName) {
        Log.i(GoogleAnalytics.TAG, "setScreenName(" + screenName + ")");
        fields.put("cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<>(fields);
        all.putAll(hit);
        Log.i(GoogleAnalytics.TAG, "send(" + all + ")");
    }
}
