/*
 * Bridges analytics calls to the ReYun tracking SDK. onCreate initializes it with the "AppKey"
 * from the info JSON and the fixed channel "_default_". Events are renamed through the
 * "EventTokens" object before they are sent, and purchases are reported as payments. onDestroy
 * shuts the SDK down.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;
import com.minelor.platformsdk.AnalyticsBase;

import java.util.HashMap;

import org.json.JSONException;

public class AnalyticsReYun extends AnalyticsBase {

    @Override
    public void onCreate(Activity activity) {
        Log.i("TGTS", "ReYun onCreate");

        Tracking.initWithKeyAndChannelId(activity, getInfo().optString("AppKey"), "_default_");
        Tracking.setDebugMode(isDebugMode());
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        Log.i("TGTS", "ReYun track event");

        try {
            // Looks up the token mapped to eventName under "EventTokens". If either the object or
            // the key is absent, a JSONException is thrown, so nothing is sent and only a stack
            // trace is printed.
            String mappedEventName = getInfo().getJSONObject("EventTokens").getString(eventName);
            Tracking.setEvent(mappedEventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        Log.i("TGTS", "ReYun track purchase");

        final String defaultCurrency = "USD";
        // The total is worked out in float: unitPrice 0.99 with quantity 3 gives about 2.97.
        float payAmount = (float)unitPrice * quantity;

        // Currency is fixed to "USD" and the channel to "GooglePlay" here, whatever getCurrency()
        // would return.
        Tracking.setPayment(transactionID, "GooglePlay", defaultCurrency, payAmount);
    }

    @Override
    public void onDestroy() {
        Log.i("TGTS", "ReYun on destroy");

        Tracking.exitSdk();
    }
}
