package com.minelor.engine.flurry;

import java.util.HashMap;

public class FlurryEvent {
    private HashMap<String, String> events = null;

    public FlurryEvent() {
        events = new HashMap<String, String>();
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addEvent(String key, String value) {
        events.put(key, value);
    }

    public void sendEvent(String eventName) {
    }
}
