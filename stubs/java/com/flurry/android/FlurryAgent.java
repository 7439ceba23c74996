/* Stand-in for the Flurry analytics SDK (FlurryAgent): records and logs each call; sessions and timed events are kept here; no service here. */
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FlurryAgent {
    private static final String TAG = "Flurry";
    private static final Map<String, Long> timedEvents = new HashMap<>();
    private static FlurryAgentListener listener;
    private static String apiKey;
    private static String sessionId;
    private static boolean sessionActive;
    private static boolean logEnabled;
    private static int logLevel;
    private static String userId;

    private FlurryAgent() {
    }

    public static synchronized void setFlurryAgentListener(FlurryAgentListener l) {
        listener = l;
        Log.i(TAG, "setFlurryAgentListener(" + l + ")");
    }

    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "init(" + key + ")");
    }

    /** Opens a session (a new session id) unless one is open; the listener hears of it on the main thread. */
    public static synchronized void onStartSession(Context context) {
        if (apiKey == null) {
            Log.w(TAG, "onStartSession(" + context + "): init was not called");
            return;
        }
        if (sessionActive) {
            Log.i(TAG, "onStartSession(" + context + "): session " + sessionId + " already open");
            return;
        }
        sessionActive = true;
        sessionId = UUID.randomUUID().toString();
        Log.i(TAG, "onStartSession(" + context + ") session " + sessionId);
        final FlurryAgentListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onSessionStarted();
                }
            });
        }
    }

    public static synchronized void onEndSession(Context context) {
        sessionActive = false;
        Log.i(TAG, "onEndSession(" + context + ") session " + sessionId);
    }

    /**
     * Only logged; the age is not kept here, unlike the real agent, which records it with its
     * session data.
     */
    public static void setAge(int age) {
        Log.i(TAG, "setAge(" + age + ")");
    }

    public static void setGender(byte gender) {
        Log.i(TAG, "setGender(" + gender + ")");
    }

    /**
     * Only stored; every call here still writes to Logcat, whereas the real agent's own logging
     * follows this flag and the level from setLogLevel.
     */
    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.i(TAG, "setLogEnabled(" + enabled + ")");
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
        Log.i(TAG, "setLogLevel(" + level + ")");
    }

    public static void onError(String errorId, String message, Throwable error) {
        Log.i(TAG, "onError(" + errorId + ", " + message + ", " + error + ")");
    }

    public static void logEvent(String name) {
        logEvent(name, null, false);
    }

    public static void logEvent(String name, Map<String, String> params) {
        logEvent(name, params, false);
    }

    public static void logEvent(String name, boolean timed) {
        logEvent(name, null, timed);
    }

    public static synchronized void logEvent(String name, Map<String, String> params, boolean timed) {
        if (timed) {
            timedEvents.put(name, SystemClock.elapsedRealtime());
        }
        Log.i(TAG, "logEvent(" + name + ", " + params + ", timed=" + timed + ")");
    }

    public static void endTimedEvent(String name) {
        endTimedEvent(name, null);
    }

    /** Ends the timed event begun under the same name and logs how long it ran. */
    public static synchronized void endTimedEvent(String name, Map<String, String> params) {
        Long start = timedEvents.remove(name);
        String duration = start == null ? "not begun" : (SystemClock.elapsedRealtime() - start) + " ms";
        Log.i(TAG, "endTimedEvent(" + name + ", " + params + ") " + duration);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId(" + id + ")");
    }
}
