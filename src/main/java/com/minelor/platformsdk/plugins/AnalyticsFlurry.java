/*
 * Forwards analytics calls to the Flurry agent. onCreate registers a session listener and then
 * initialises Flurry with the APIKey entry of getInfo(). onStart and onStop open and close a
 * session for the current activity, and trackTimedEventBegin and trackTimedEventEnd open and close
 * a timed event under the same name. setCustomerUID stores the ID in _userID, which trackPurchase
 * later attaches as customer_uid.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryInstallReceiver;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;

import java.util.HashMap;

public class AnalyticsFlurry  extends AnalyticsBase {
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ILog("onCreate() keys" + getInfo());

        // Registered before init; on each session start it logs Flurry's session ID.
        FlurryAgent.setFlurryAgentListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                ALog("Flurry session started, session id:" + FlurryAgent.getSessionId());
            }
        });

        // configure Flurry
        FlurryAgent.init(activity, getInfo().optString("APIKey"));
    }

    @Override
    public void onStart() {
        FlurryAgent.onStartSession(getActivity());
    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the returned intent to Flurry's install receiver on every activity result,
        // whatever the request or result code.
        new FlurryInstallReceiver().onReceive(getActivity(), data);
    }

    @Override
    public void setAge(int age) {
        _age = age;
        FlurryAgent.setAge(age);
    }

    @Override
    public void setGender(String gender) {
        // Only lowercase "m" and "f" are accepted, sent as 1 and 0. Anything else, such as "M" or
        // null, logs a warning and leaves _gender unchanged.
        if ("m".equals(gender)) {
            _gender = gender;
            FlurryAgent.setGender((byte) 1);
        } else if ("f".equals(gender)) {
            _gender = gender;
            FlurryAgent.setGender((byte) 0);
        } else
            WLog("setGender("+ gender + ") invalid gender value");
    }

    @Override
    public void setDebugMode(boolean mode) {
        // Repeating the current mode does nothing. A change is always stored, but reaches Flurry
        // only once _initialized is true.
        if (_debugMode != mode) {
            _debugMode = mode;

            if (_initialized)
                FlurryAgent.setLogEnabled(_debugMode);
        }
    }

    @Override
    public void setLogLevel(int level) {
        _logLevel = level;

        if (_initialized) {
            // Maps each SDK level to the matching android.util.Log priority, with LogLevelNone
            // becoming Log.ASSERT. An unknown level is stored but changes nothing in Flurry.
            if (_logLevel == LogLevelNone)
                FlurryAgent.setLogLevel(Log.ASSERT);
            else if (LogLevelError == _logLevel)
                FlurryAgent.setLogLevel(Log.ERROR);
            else if (LogLevelWarn == _logLevel)
                FlurryAgent.setLogLevel(Log.WARN);
            else if (LogLevelInfo == _logLevel)
                FlurryAgent.setLogLevel(Log.INFO);
            else if (LogLevelDebug == _logLevel)
                FlurryAgent.setLogLevel(Log.DEBUG);
            else if (LogLevelVerbose == _logLevel)
                FlurryAgent.setLogLevel(Log.VERBOSE);
        }
    }

    @Override
    public void trackError(String id, String message, Throwable e) {
        ILog("trackError(" + id + "," + message + "," + e + ")");
        FlurryAgent.onError(id,message,e);
    }

    @Override
    public void trackEvent(String name) {
        ILog("trackEvent(" + name + ")");
        FlurryAgent.logEvent(name);
    }

    @Override
    public void trackEvent(String name, HashMap<String, Object> params) {
        DLog("trackEvent(" + name + "," + params + ")");
        FlurryAgent.logEvent(name, AnalyticsUtils.convertToStringMap(params));
    }

    @Override
    public void trackTimedEventBegin(String name) {
        ILog("trackTimedEventBegin(" + name + ")");
        // The true flag marks the event as timed, so it stays open until trackTimedEventEnd is
        // called with the same name.
        FlurryAgent.logEvent(name,true);
    }

    @Override
    public void trackTimedEventBegin(String name, HashMap<String,Object> params) {
        ILog("trackTimedEventBegin(" + name + "," + params + ")");
        FlurryAgent.logEvent(name, AnalyticsUtils.convertToStringMap(params),true);
    }

    @Override
    public void trackTimedEventEnd(String name) {
        ILog("trackTimedEventEnd(" + name + ")");
        FlurryAgent.endTimedEvent(name);
    }

    @Override
    public void trackTimedEventEnd( String name, HashMap<String,Object> params) {
        ILog("trackTimedEventEnd(" + name + "," + params + ")");
        FlurryAgent.endTimedEvent(name, AnalyticsUtils.convertToStringMap(params));
    }

    @Override
    public void trackPurchase(String id, String name, double unitPrice, int quantity, String transactionID) {
        ILog("trackPurchase(" + id + "," + name + "," + unitPrice + "," + quantity + "," + transactionID + ")");

        try {
            // Every field is sent as text, for example unitPrice 0.99 and quantity 3 become "0.99"
            // and "3"; no total is computed here.
            HashMap<String, String> purchase = new HashMap<String, String>();

            purchase.put("productID", id);
            purchase.put("productName", name);
            purchase.put("unitPrice", Double.toString(unitPrice));
            purchase.put("quantity", Integer.toString(quantity));
            purchase.put("transactionID", transactionID);
            purchase.put("customer_uid", _userID);

            FlurryAgent.logEvent("purchase", purchase);
        } catch (Exception e) {
            ELog("trackPurchase failed",e);
        }
    }

    @Override
    public void setCustomerUID(String type, String customerUID) {
        // Kept in _userID as well, so later purchases carry it as customer_uid.
        _userID = customerUID;
        FlurryAgent.setUserId(customerUID);
    }

    @Override
    public String getVersion() {
        return "Flurry6.2.0";
    }
}
