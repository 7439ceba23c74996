/* Stand-in for the AppsFlyer SDK (obfuscated singleton j): records and logs each call; the install uid is made once and kept in the app's preferences; no service here. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class j {
    private static final String TAG = "AppsFlyer";
    private static final String VERSION = "stand-in-1.0";
    private static final j INSTANCE = new j();

    private String devKey;
    private boolean debug;
    private String imei;
    private String androidId;
    private String customerUserId;
    private String currency;

    public static j c() {
        return INSTANCE;
    }

    /** Starts tracking for the application with the developer key. */
    public synchronized void a(Application application, String devKey) {
        this.devKey = devKey;
        Log.i(TAG, "a(start: devKey=" + devKey + ", uid=" + c(application) + ")");
    }

    public synchronized void a(boolean debug) {
        this.debug = debug;
        Log.i(TAG, "a(debug=" + debug + ")");
    }

    public synchronized void a(String imei) {
        this.imei = imei;
        Log.i(TAG, "a(imei=" + imei + ")");
    }

    /** Tracks an in-app event. */
    public synchronized void a(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "a(trackEvent: " + eventName + ", " + values + ", customerUserId=" + customerUserId
                + ", currency=" + currency + ")");
    }

    public synchronized void b(String androidId) {
        this.androidId = androidId;
        Log.i(TAG, "b(androidId=" + androidId + ")");
    }

    public synchronized void c(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.i(TAG, "c(customerUserId=" + customerUserId + ")");
    }

    /** The install uid: made once, then read back from the app's preferences. */
    public synchronized String c(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        Log.i(TAG, "c(context) -> " + uid);
        return uid;
    }

    public synchronized void d(String currency) {
        this.currency = currency;
        Log.i(TAG, "d(currency=" + currency + ")");
    }

    public String d() {
        Log.i(TAG, "d() -> " + VERSION);
        return VERSION;
    }
}
