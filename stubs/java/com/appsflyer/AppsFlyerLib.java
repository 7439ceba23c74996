/* Stand-in for the AppsFlyer SDK (singleton AppsFlyerLib): records and logs each call; the install uid is made once and kept in the app's preferences; no service here. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String VERSION = "stand-in-1.0";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private boolean debug;
    private String imei;
    private String androidId;
    private String customerUserId;
    private String currency;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Starts tracking for the application with the developer key. */
    public synchronized void startTracking(Application application, String devKey) {
        this.devKey = devKey;
        Log.i(TAG, "startTracking(devKey=" + devKey + ", uid=" + getAppsFlyerUID(application) + ")");
    }

    public synchronized void setDebugLog(boolean debug) {
        this.debug = debug;
        Log.i(TAG, "setDebugLog(debug=" + debug + ")");
    }

    public synchronized void setImeiData(String imei) {
        this.imei = imei;
        Log.i(TAG, "setImeiData(imei=" + imei + ")");
    }

    /** Tracks an in-app event. */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> values) {
        // Only logs the event. The AppsFlyer SDK's trackEvent sends it to the AppsFlyer service.
        Log.i(TAG, "trackEvent(" + eventName + ", " + values + ", customerUserId=" + customerUserId
                + ", currency=" + currency + ")");
    }

    public synchronized void setAndroidIdData(String androidId) {
        this.androidId = androidId;
        Log.i(TAG, "setAndroidIdData(androidId=" + androidId + ")");
    }

    public synchronized void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
        Log.i(TAG, "setCustomerUserId(customerUserId=" + customerUserId + ")");
    }

    /** The install uid: made once, then read back from the app's preferences. */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        Log.i(TAG, "getAppsFlyerUID(context) -> " + uid);
        return uid;
    }

    public synchronized void setCurrencyCode(String currency) {
        this.currency = currency;
        Log.i(TAG, "setCurrencyCode(currency=" + currency + ")");
    }

    public String getSdkVersion() {
        Log.i(TAG, "getSdkVersion() -> " + VERSION);
        // A fixed string of this stub, not an AppsFlyer SDK version.
        return VERSION;
    }
}
