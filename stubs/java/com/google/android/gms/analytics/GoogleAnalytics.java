/* Stand-in for Google Analytics (GoogleAnalytics): makes trackers that record and log every hit; no service here. */
package com.google.android.gms.analytics;

import android.app.Application;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    private final Application application;

    private GoogleAnalytics(Application application) {
        this.application = application;
    }

    public static synchronized GoogleAnalytics getInstance(Application application) {
        if (instance == null) {
            Log.i(TAG, "getInstance(" + application.getPackageName() + ")");
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Log.i(TAG, "newTracker(" + trackingId + ")");
        return new Tracker(trackingId, application.getPackageName());
    }
}
