/*
 * Routes analytics to Tapjoy. onCreate connects with the "SDKKey" from the info JSON and turns SDK
 * logging on when debug mode is set. onStart and onStop forward the activity lifecycle. An event
 * with params is split into a category, two string parameters and a map of named numbers built by
 * convertToTapjoyValues. A purchase reports quantity times unit price in the configured currency.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.minelor.platformsdk.AnalyticsBase;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class AnalyticsTapjoy extends AnalyticsBase {

    @Override
    public String getVersion() {
        return "Tapjoy11.5.1";
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        ILog("onCreate() keys " + getInfo());
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // The flag is the string "true" or "false", read from isDebugMode() when connecting. A
        // later setDebugMode only calls Tapjoy.setDebugEnabled.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", isDebugMode()? "true" : "false");
        String sdkKey = getInfo().optString("SDKKey");
        // The listener only logs whether the connection succeeded or failed; nothing else in this
        // class waits on it.
        Tapjoy.connect(getActivity().getApplicationContext(), sdkKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                DLog("Tapjoy connect success");
            }

            @Override
            public void onConnectFailure() {
                DLog("Tapjoy connect failure");
            }
        });
    }

    @Override
    public void onStart() {
        Tapjoy.onActivityStart(getActivity());
    }

    @Override
    public void onStop() {
        Tapjoy.onActivityStop(getActivity());
    }

    @Override
    public void setUserID(String userID) {
        _userID = userID;
        Tapjoy.setUserID(userID);
    }

    @Override
    public void setDebugMode(boolean mode) {
        _debugMode = mode;
        Tapjoy.setDebugEnabled(mode);
    }

    @Override
    public void trackEvent(String eventName) {
        ILog("trackEvent(" + eventName + ")");
        Tapjoy.trackEvent(eventName);
    }

    /**
     * Builds the name-to-number map. Up to three pairs come from value_name/value,
     * value_name2/value2 and value_name3/value3. A missing value counts as 0, and a value with no
     * name is dropped. For example, {value_name:"gold", value:50, coins:3} gives {gold:50,
     * coins:3}.
     */
    private HashMap<String, Number> convertToTapjoyValues(HashMap<String, Object> params) {
        HashMap<String, Number> tapjoyValues = new HashMap<>();

        Object value1Name = params.get("value_name");
        // A value that is not a Number makes this cast throw ClassCastException, which trackEvent
        // catches and logs, so the event is not sent.
        long value1 = params.get("value") == null? 0:((Number)params.get("value")).longValue();
        Object value2Name = params.get("value_name2");
        long value2 = params.get("value2") == null? 0:((Number)params.get("value2")).longValue();
        Object value3Name = params.get("value_name3");
        long value3 = params.get("value3") == null? 0:((Number)params.get("value3")).longValue();

        if (value1Name != null) tapjoyValues.put(value1Name.toString(), value1);
        if (value2Name != null) tapjoyValues.put(value2Name.toString(), value2);
        if (value3Name != null) tapjoyValues.put(value3Name.toString(), value3);

        // numeric entries of params override the named values above
        Iterator<Entry<String, Object>> iter = params.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> pair = iter.next();
            String key = pair.getKey();
            Object value = pair.getValue();
            if (value != null && (value instanceof Number)) {
                // The raw value slots are skipped because they are already stored under their
                // names.
                if (!key.equals("value") && !key.equals("value2") && !key.equals("value3")) {
                    tapjoyValues.put(key, (Number)value);
                }
            }
        }

        return tapjoyValues;
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        try {
            // A missing category, parameter1 or parameter2 is sent as an empty string.
            String category = params.get("category") == null ? "" : params.get("category").toString();
            String parameter1 = params.get("parameter1") == null ? "" : params.get("parameter1").toString();
            String parameter2 = params.get("parameter2") == null ? "" : params.get("parameter2").toString();
            Tapjoy.trackEvent(category, eventName, parameter1, parameter2, convertToTapjoyValues(params));
        } catch (Exception e) {
            ELog("track event failed", e);
        }
    }

    @Override
    public void trackPurchase(String productID, String productName, double unitPrice, int quantity, String transactionID) {
        ILog("trackPurchase(" + productID + "," + productName + "," + unitPrice + "," + quantity + "," + transactionID + ")");
        // The amount is quantity × unitPrice, e.g. 3 × 1.99 = 5.97.
        Tapjoy.trackPurchase(productID, getCurrency(), quantity * unitPrice, null);
    }
}
