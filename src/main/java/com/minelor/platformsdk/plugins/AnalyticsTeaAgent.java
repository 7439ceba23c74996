/*
 * Sends analytics through the TeaAgent/AppLog SDK. onCreate reads the channel (falling back to
 * getChannel()), the app ID and the app name from the info JSON. It initializes only when all
 * three are present and the activity is non-null. The resume and pause hooks forward the activity
 * whenever one is held. Every trackEvent overload leads into the three-argument form. That form
 * sends _Registration, _Login, _Purchase and _UpdateLevel through their own EventUtils calls, and
 * any other name as a custom event with params copied into JSON. setCustomerUID becomes the SDK's
 * user unique ID.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;
import com.minelor.platformsdk.AnalyticsBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTeaAgent extends AnalyticsBase
{
    private static String TAG = "AnalyticsTeaAgent";

    @Override
    public void onCreate(Activity context)
    {
        super.onCreate(context);

        Log.i(TAG, "onCreate");

        String channel = getInfo().optString("Channel");
        // optString returns an empty string, not null, when the key is absent, so it is the length
        // check that triggers the fallback to getChannel().
        if (channel == null || channel.length() == 0) {
            channel = getChannel();
        }
        String appID = getInfo().optString("AppID");
        String appName = getInfo().optString("AppName");

        // Each missing setting ends onCreate early with a log line. That leaves the SDK
        // uninitialized and also skips the delayed ID log below.
        if (channel == null || channel.length() == 0) {
            Log.i(TAG, "channel is empty");
            return;
        }
        if (appID == null || appID.length() == 0) {
            Log.i(TAG, "app id is empty");
            return;
        }
        if (appName == null || appName.length() == 0) {
            Log.i(TAG, "app name is empty");
            return;
        }
        if (context == null) {
            Log.i(TAG, "activity context is null");
            return;
        }

        Log.i(TAG, "try to initialize");

        try {

            TeaConfigBuilder builder = TeaConfigBuilder.create(context);
            // The app ID must parse as an int. A non-numeric value throws NumberFormatException,
            // which is caught below, and onCreate still schedules the delayed log.
            builder.setAid(Integer.parseInt(appID));
            builder.setAppName(appName);
            builder.setChannel(channel);
            TeaAgent.init(builder.createTeaConfig());

            Log.i(TAG, "initialize tea agent success");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "initialize tea agent exception");
        }

        // After a one-second delay, logs the SDK's user unique ID on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "toutiao device id = " + TeaAgent.getUserUniqueID());
                    }
                },
                1000);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Log.i(TAG, "onResume");

        Activity context = getActivity();
        if (context != null) {
            TeaAgent.onResume(context);
        } else {
            Log.i(TAG, "activity context is null");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Log.i(TAG, "onPause");

        Activity context = getActivity();
        if (context != null) {
            TeaAgent.onPause(context);
        } else {
            Log.i(TAG, "activity context is null");
        }
    }

    @Override
    public void setCustomerUID(String customerKey, String customerUID) {
        Log.i(TAG, "setCustomerUID: " + customerUID);
        TeaAgent.setUserUniqueID(customerUID);
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, null, 0.0);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        trackEvent(eventName, params, 0.0);
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params, double value) {
        Log.i(TAG, "event: " + eventName);

        // A null or empty name is logged and dropped. This also keeps the string switch below from
        // throwing on null.
        if (eventName == null || eventName.length() == 0) {
            return;
        }

        switch (eventName) {
            case "_Registration":
                sendRegistration(params);
                break;
            case "_Login":
                sendLogin(params);
                break;
            case "_Purchase":
                sendPurchase(params);
                break;

            case "_UpdateLevel":
                sendUpdateLevel(params);
                break;
            default:
                sendCustomEvent(eventName, params);
                break;
        }
    }

    private void sendRegistration(HashMap<String, Object> params) {
        Log.i(TAG, "sendRegistration");

        // "event_attribute" holds the registration method, and it is always reported as
        // successful.
        String method = (String)params.get("event_attribute");
        EventUtils.setRegister(method, true);
    }

    private void sendLogin(HashMap<String, Object> params) {
        Log.i(TAG, "sendLogin");

        String method = (String)params.get("event_attribute");
        // "event_value" must unbox as an int. 1 means the login succeeded; any other number means
        // it failed.
        int success = (int)params.get("event_value");
        EventUtils.setLogin(method, success == 1);
    }

    private void sendUpdateLevel(HashMap<String, Object> params) {
        Log.i(TAG, "sendUpdateLevel");

        try {
            // The level arrives as a String in "event_value" and is parsed. A missing or empty
            // value is logged and skipped, and a non-numeric one is caught.
            String levelStr = (String)params.get("event_value");
            if (levelStr == null || levelStr.length() <= 0) {
                Log.i(TAG, "update level value is empty");
                return;
            }
            EventUtils.setUpdateLevel(Integer.parseInt(levelStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendPurchase(HashMap<String, Object> params) {
        Log.i(TAG, "sendPurchase");

        try {
            String step = (String)params.get("event_step");
            // Only the "_end" step of a purchase is reported; other steps return without sending
            // anything.
            if (step == null || !step.equals("_end")) {
                return;
            }

            String purchaseBrand = (String)params.get("event_attribute");
            String purchaseId = (String)params.get("event_attribute1");
            String purchaseType = (String)params.get("event_attribute2");
            // These casts need a Double price and Integer quantity and success flag. A wrong type
            // or missing value throws, which is caught below, and the purchase is dropped.
            double unitPrice = (double)params.get("event_value");
            int quantity = (int)params.get("event_value1");
            boolean isSuccess = false;
            int isSuccessValue = (int)params.get("event_value2");
            if (isSuccessValue == 1) {
                isSuccess = true;
            }

            double revenue = unitPrice * quantity;

            // Revenue is rounded up to a whole number: 0.99 × 3 is just under 2.97 and is sent as
            // 3. The nulls fill arguments this method has no data for.
            EventUtils.setPurchase(null, purchaseId, purchaseBrand, quantity, null, purchaseType, isSuccess, (int)Math.ceil(revenue));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomEvent(String eventName, HashMap<String, Object> params) {
        Log.i(TAG, "sendCustomEvent");

        JSONObject jsonObject = new JSONObject();
        // Null params send the event with an empty JSON object. Entries that JSONObject rejects,
        // such as non-finite numbers, are skipped one at a time.
        if (params != null) {
            for(Map.Entry<String, Object> entry: params.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLogNewUtils.onEventV3(eventName, jsonObject);
    }
}
