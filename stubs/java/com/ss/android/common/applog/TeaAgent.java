/* Stand-in for the TeaAgent (AppLog) SDK: records and logs each call; the user unique id, when not set, is made once and kept in the app's preferences; no service here. */
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class TeaAgent {
    private static final String TAG = "TeaAgent";
    private static TeaConfig config;
    private static String userUniqueId;

    private TeaAgent() {
    }

    public static synchronized void init(TeaConfig teaConfig) {
        // Only keeps the config; the real init starts the AppLog SDK, which reports to its
        // service.
        config = teaConfig;
        Log.i(TAG, "init(" + teaConfig + ")");
    }

    /** The id set by setUserUniqueID, else the one made once for this app; null before init. */
    public static synchronized String getUserUniqueID() {
        if (userUniqueId == null && config != null && config.context != null) {
            SharedPreferences prefs = config.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            String id = prefs.getString("userUniqueId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("userUniqueId", id).apply();
            }
            userUniqueId = id;
        }
        Log.i(TAG, "getUserUniqueID() -> " + userUniqueId);
        return userUniqueId;
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
        Log.i(TAG, "setUserUniqueID(" + id + ")");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume(" + context + ")");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause(" + context + ")");
    }
}
