/* Stand-in for the ReYun tracking SDK: records and logs each call; no service here. */
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

public final class Tracking {
    private static final String TAG = "ReYun";
    private static String appKey;
    private static String channelId;
    private static boolean debug;

    private Tracking() {
    }

    public static synchronized void initWithKeyAndChannelId(Context context, String key, String channel) {
        appKey = key;
        channelId = channel;
        Log.i(TAG, "initWithKeyAndChannelId(" + key + ", " + channel + ")");
    }

    public static synchronized void setDebugMode(boolean value) {
        debug = value;
        Log.i(TAG, "setDebugMode(" + value + ")");
    }

    public static void setEvent(String event) {
        Log.i(TAG, "setEvent(" + event + ")");
    }

    /**
     * Only logs; the real SDK reports the payment to ReYun's servers.
     */
    public static void setPayment(String transactionId, String paymentType, String currency, float amount) {
        Log.i(TAG, "setPayment(" + transactionId + ", " + paymentType + ", " + currency + ", " + amount + ")");
    }

    public static synchronized void exitSdk() {
        appKey = null;
        channelId = null;
        Log.i(TAG, "exitSdk()");
    }
}
