/*
 * Stand-in for Firebase Remote Config (FirebaseRemoteConfig): keeps settings and defaults; fetch
 * fails (no Firebase service here) unless a test has set fetched values with setFetchedValuesForTest.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "Firebase";
    private static FirebaseRemoteConfig instance;
    private static Map<String, String> valuesForTest;

    private FirebaseRemoteConfigSettings settings;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test only: values the next fetches receive as if from the service; null goes back to no service. */
    public static synchronized void setFetchedValuesForTest(Map<String, String> values) {
        valuesForTest = values == null ? null : new HashMap<>(values);
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        Log.i(TAG, "setConfigSettings(" + configSettings + ")");
        settings = configSettings;
    }

    public synchronized void setDefaults(Map<String, Object> defaultValues) {
        Log.i(TAG, "setDefaults(" + defaultValues + ")");
        defaults.clear();
        for (Map.Entry<String, Object> e : defaultValues.entrySet()) {
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    /**
     * The cache expiration and settings are only logged; the fetch fails with IOException unless
     * test values are set, whereas the real fetch downloads values and honours the expiration.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values;
        synchronized (FirebaseRemoteConfig.class) {
            values = valuesForTest == null ? null : new HashMap<>(valuesForTest);
        }
        Log.i(TAG, "fetch(" + cacheExpirationSeconds + ") settings=" + settings + " -> " + (values == null ? "failed" : values));
        Task<Void> task = new Task<>();
        if (values == null) {
            task.setException(new IOException("no Firebase Remote Config service here"));
        } else {
            synchronized (this) {
                fetched = values;
            }
            task.setResult(null);
        }
        return task;
    }

    public synchronized boolean activateFetched() {
        Log.i(TAG, "activateFetched() " + fetched);
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        value = value == null ? "" : value;
        Log.i(TAG, "getString(" + key + ") = " + value);
        return value;
    }
}
