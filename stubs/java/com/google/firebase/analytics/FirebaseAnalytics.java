/* Stand-in for Firebase Analytics (FirebaseAnalytics): records and logs each call with the bundle's contents; no service here. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final String TAG = "Firebase";
    private static FirebaseAnalytics instance;

    private String userId;

    public static final class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String CURRENCY = "currency";
        public static final String DESTINATION = "destination";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.i(TAG, "FirebaseAnalytics.getInstance(" + context.getPackageName() + ")");
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId(" + id + ")");
    }

    @SuppressWarnings("deprecation")
    public synchronized void logEvent(String name, Bundle params) {
        Map<String, Object> contents = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                contents.put(key, params.get(key));
            }
        }
        Log.i(TAG, "logEvent(" + name + ", " + (params == null ? null : contents) + ") user=" + userId);
    }
}
