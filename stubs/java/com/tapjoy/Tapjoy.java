/* Stand-in for the Tapjoy SDK: records and logs each call; connect fails (no service here). */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;

public final class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static String userId;
    private static boolean debug;

    private Tapjoy() {
    }

    /** Reports failure to the listener on the main thread: there is no Tapjoy service to reach. */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        // Always ends in onConnectFailure, posted to the main looper; unlike the real SDK, no
        // connection is tried, so onConnectSuccess is never called.
        Log.i(TAG, "connect(" + sdkKey + ", " + flags + ") failed: no service here");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onConnectFailure();
                }
            });
        }
    }

    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart(" + activity + ")");
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop(" + activity + ")");
    }

    public static synchronized void setUserID(String id) {
        userId = id;
        Log.i(TAG, "setUserID(" + id + ")");
    }

    public static synchronized void setDebugEnabled(boolean enabled) {
        debug = enabled;
        Log.i(TAG, "setDebugEnabled(" + enabled + ")");
    }

    /**
     * Events are only logged, never sent.
     */
    public static void trackEvent(String name) {
        Log.i(TAG, "trackEvent(" + name + ")");
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, Map<String, Number> values) {
        Log.i(TAG, "trackEvent(" + category + ", " + name + ", " + parameter1 + ", " + parameter2 + ", " + values + ")");
    }

    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        Log.i(TAG, "trackPurchase(" + productId + ", " + currencyCode + ", " + price + ", " + campaignId + ")");
    }
}
