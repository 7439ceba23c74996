/* Stand-in for the Amazon mobile analytics event client: creates and keeps recorded events; submitting reaches no service here, so they stay. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private static final String TAG = "AmazonAnalytics";
    private static final int MAX_KEPT = 1000;
    private final List<AnalyticsEvent> recorded = new ArrayList<>();

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        Log.i(TAG, "createEvent(" + eventType + ")");
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
        if (recorded.size() > MAX_KEPT) {
            recorded.remove(0);
        }
        Log.i(TAG, "recordEvent(" + event + ")");
    }

    /**
     * Only logs the count. The SDK's submitEvents sends the recorded events to the service.
     */
    public synchronized void submitEvents() {
        Log.i(TAG, "submitEvents(): " + recorded.size() + " events kept, no service here");
    }
}
