/*
 * Forwards the SDK's generic analytics calls to Facebook App Events. onCreate activates event
 * logging for the application, and each tracking call then builds a new AppEventsLogger for the
 * current activity. Event names pass through the static MAPPING table. In the two-argument
 * trackEvent, MapToFBEventBundle rearranges the parameters into the Facebook keys for that event.
 * Every tracking call sends nothing when a register date exists and AnalyticsUtils.isRegularUser
 * accepts it, and setCustomerUID stores customerId for trackPurchase to read later.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.platformsdk.EventTracker;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsFacebook extends AnalyticsBase {

    /**
     * Pairs SDK event names with Facebook standard event names; MapToFBEventName sends any name
     * missing from this table unchanged.
     */
    private static HashMap<String, String> MAPPING = new HashMap<String, String>();
    /**
     * Stays the empty string until setCustomerUID runs, and is attached to each purchase as
     * fb_search_string.
     */
    private String customerId = "";

    static {
        MAPPING.put("tgts_track_achieved_level", "fb_mobile_level_achieved");
        MAPPING.put("tgts_track_tutorial_completion", "fb_mobile_tutorial_completion");
        MAPPING.put("tgts_track_unlocked_achievement", "fb_mobile_achievement_unlocked");
        MAPPING.put("tgts_track_added_to_cart", "fb_mobile_add_to_cart");
        MAPPING.put("tgts_track_added_paymentinfo", "fb_mobile_add_payment_info");
        MAPPING.put("fb_name_searched", "fb_mobile_search");
        MAPPING.put("fb_name_viewed_content", "fb_mobile_content_view");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ILog("Facebook onCreate() keys " + getInfo());
        AppEventsLogger.activateApp(activity.getApplication());
    }

    @Override
    public void onResume() {
        // Left empty, so resuming the activity makes no Facebook call.
        return;
    }

    @Override
    public void onPause() {
        return;
    }

    @Override
    public void setDebugMode(boolean flag) {
        // The flag is always stored, but the Facebook SDK is reconfigured only once _initialized
        // is true.
        _debugMode = flag;
        if (_initialized) {
            FacebookSdk.setIsDebugEnabled(flag);

            // Turning debug off clears every logging behavior, not only the three added here.
            if (flag) {
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            } else
                FacebookSdk.clearLoggingBehaviors();
        }
    }

    /**
     * Copies each entry through toString(), so numbers arrive as text, for example 3 becomes "3";
     * a null map leaves the bundle untouched.
     */
    private void convertHashMapToBundle(HashMap<String, Object> hm, Bundle bundle) {
        if (hm == null) return;

        for (Map.Entry<String, Object> item : hm.entrySet()) {
            Object value = item.getValue();
            String key = item.getKey();

            bundle.putString(key, value.toString());
        }
    }

    /**
     * Gives "" when the key is missing or maps to null, so every Bundle value here is a non-null
     * string.
     */
    private String getHMStrValue(HashMap<String, Object> hm, String key) {
        Object value = hm.get(key);
        if (value != null)
            return value.toString();

        return "";
    }

    /**
     * Used only for add-to-cart. A missing or empty event_value gives 0, and text that does not
     * parse, such as "abc", is logged and also gives 0.
     */
    private double getDoubleValue(HashMap<String, Object> hm) {
        double value = 0;
        try {
            String valueStr = getHMStrValue(hm, "event_value");
            if (valueStr.length() != 0)
                value = Double.parseDouble(valueStr);
        } catch (Exception e) {
            ELog("tgts_track_added_to_cart event_value can not convert to double");
        }
        return value;
    }

    /**
     * Cases are keyed on the SDK name, not the mapped one. Each listed event copies fixed params
     * keys into Facebook keys and drops every other entry, and an absent key becomes "" rather
     * than being omitted. Any other event, including tgts_track_tutorial_completion, gets all its
     * entries copied as they are.
     */
    private Bundle MapToFBEventBundle(String eventName, HashMap<String, Object> hm) {
        Bundle bundle = new Bundle();

        if (eventName.equals("tgts_track_achieved_level")) {
            bundle.putString("fb_level", getHMStrValue(hm, "event_value"));
            bundle.putString("fb_description", getHMStrValue(hm, "event_attribute"));
        } else if (eventName.equals("tgts_track_added_to_cart")) {
            bundle.putString("fb_currency", getHMStrValue(hm, "event_attribute"));
            bundle.putString("fb_content_id", getHMStrValue(hm, "event_attribute1"));
            bundle.putString("fb_content_type", getHMStrValue(hm, "event_attribute2"));
        } else if (eventName.equals("tgts_track_unlocked_achievement")) {
            bundle.putString("fb_description", getHMStrValue(hm, "event_attribute"));
        } else if (eventName.equals("tgts_track_added_paymentinfo")) {
            bundle.putString("fb_payment_info_available", getHMStrValue(hm, "event_value"));
        } else if (eventName.equals("fb_name_searched")) {
            bundle.putString("fb_content_type", getHMStrValue(hm, "event_attribute"));
            bundle.putString("fb_search_string", getHMStrValue(hm, "event_attribute1"));
            bundle.putString("fb_success", getHMStrValue(hm, "event_attribute2"));
        } else if (eventName.equals("fb_name_viewed_content")) {
            bundle.putString("fb_content_type", getHMStrValue(hm, "event_attribute"));
            bundle.putString("fb_content_id", getHMStrValue(hm, "event_attribute1"));
            bundle.putString("fb_currency", getHMStrValue(hm, "event_attribute2"));
        }
        else
            convertHashMapToBundle(hm, bundle);

        return bundle;
    }

    /**
     * For example, tgts_track_added_to_cart becomes fb_mobile_add_to_cart, while an unlisted name
     * such as level_start is returned as is.
     */
    private String MapToFBEventName(String eventName) {
        String desName = MAPPING.get(eventName);
        return desName != null ? desName : eventName;
    }

    @Override
    public void trackEvent(String name) {
        ILog("logEvent(" + name + ")");

        // Sends only when no register date is recorded, or when isRegularUser rejects that date
        // against the app's first-open date.
        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            name = MapToFBEventName(name);

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent(name);
        }
    }

    @Override
    public void trackEvent(String name, HashMap<String,Object> params) {
        ILog("logEvent(" + name + "," + params + ")");

        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            String fbEventName = MapToFBEventName(name);
            // The bundle is built from the original name, because MapToFBEventBundle's cases use
            // SDK names.
            Bundle bundle = MapToFBEventBundle(name, params);

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            // Only add-to-cart carries a value to sum, read from event_value.
            if (fbEventName.equals("fb_mobile_add_to_cart"))
                logger.logEvent(fbEventName, getDoubleValue(params), bundle);
            else
                logger.logEvent(fbEventName, bundle);
        }
    }

    @Override
    public void trackEvent(String name, HashMap<String,Object> params, double value) {
        ILog("logEvent(" + name + "," + params + "," + value + ")");

        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            // Unlike the two-argument form, this sends the name unmapped and copies every params
            // entry as text.
            Bundle bundle = new Bundle();
            convertHashMapToBundle(params, bundle);

            AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
            logger.logEvent(name, value, bundle);
        }
    }

    @Override
    public void trackPurchase(String id, String name, double unitPrice, int quantity, String transactionID) {
        ILog("logPurchase(" + id + "," + name + "," + unitPrice + "," + quantity + "," + transactionID + ")");

        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

                Bundle bundle = new Bundle();
                // Currency.getInstance below throws for a code it does not recognise, and the
                // catch turns that into a logged failure with no event sent.
                bundle.putString("fb_currency", getCurrency());
                bundle.putString("fb_content_id",id);
                bundle.putString("fb_content_type", name);
                bundle.putString("fb_num_items", Integer.toString(quantity));
                bundle.putString("fb_description", transactionID);
                bundle.putString("fb_search_string", customerId);

                // Facebook receives the total, not the unit price: 2.5 × 4 gives 10.0.
                double totalPrice = unitPrice * quantity;
                logger.logPurchase(BigDecimal.valueOf(totalPrice), Currency.getInstance(getCurrency()), bundle);
            } catch (Exception e) {
                ELog("logPurchase failed", e);
            }
        }
    }

    @Override
    public String getVersion() {
        return "Facebook4.11.0";
    }

    @Override
    public void setCustomerUID(String type, String customerUID) {
        // The type argument is ignored; the ID takes effect on the next trackPurchase.
        customerId = customerUID;
    }
}
