/* Stand-in for an Amazon mobile analytics event: holds its type, attributes and metrics. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String eventType;
    private final long timestamp = System.currentTimeMillis();
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final Map<String, Double> metrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public synchronized AnalyticsEvent withAttribute(String name, String value) {
        attributes.put(name, value);
        return this;
    }

    public synchronized AnalyticsEvent withMetric(String name, Double value) {
        metrics.put(name, value);
        return this;
    }

    @Override
    public synchronized String toString() {
        return "AnalyticsEvent{" + eventType + " @" + timestamp + ", attributes=" + attributes + ", metrics=" + metrics + "}";
    }
}
