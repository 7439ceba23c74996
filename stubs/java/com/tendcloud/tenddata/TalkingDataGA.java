/* Stand-in for the TalkingData game analytics SDK (TalkingDataGA): records and logs each call; the device id is made once and kept in the app's preferences; no service here. */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class TalkingDataGA {
    static final String TAG = "TalkingData";
    private static Context appContext;
    private static String appId;
    private static String channelId;

    private TalkingDataGA() {
    }

    public static synchronized void init(Context context, String id, String channel) {
        // Only stores the ids; unlike the real SDK, no session or event is ever sent.
        appContext = context.getApplicationContext();
        appId = id;
        channelId = channel;
        Log.i(TAG, "init(" + id + ", " + channel + ")");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume(" + activity + ")");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause(" + activity + ")");
    }

    /** The device id: made once, then read back from the app's preferences; null before init. */
    public static synchronized String getDeviceId() {
        if (appContext == null) {
            Log.w(TAG, "getDeviceId() -> null: init was not called");
            return null;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        Log.i(TAG, "getDeviceId() -> " + id);
        return id;
    }

    public static void onEvent(String eventId, Map<String, Object> values) {
        Log.i(TAG, "onEvent(" + eventId + ", " + values + ")");
    }
}
