/*
 * Forwards analytics calls to Firebase Analytics through the instance obtained in onCreate, which
 * must run before any other method here. checkParam screens the inputs. Tracking calls are dropped
 * when a register date exists and AnalyticsUtils.isRegularUser accepts it. trackEvent uses
 * convertStandardEvent to decide which parameters reach the Bundle. trackPurchase logs one
 * ecommerce_purchase event carrying the whole total and then spreads the same total over several
 * Purchase events.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.platformsdk.EventTracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsFireBase extends AnalyticsBase{
    /**
     * Stays null until onCreate runs.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
    }

    @Override
    public void setUserID(String userID) {
        // A null or empty ID is logged as a warning and never reaches Firebase.
        if(!checkParam( userID) ){
            WLog("logEvent( setUserID  The parameter is invalid )");
            return;
        }
        ILog("logEvent( setUserID " + userID + ")");
        mFirebaseAnalytics.setUserId(userID);
    }

    @Override
    public void setUserProperty(String name, String value) {
        if( !checkParam( name,value)){
            WLog("logEvent( setUserProperty  The parameter is invalid )");
            return;
        }
        ILog("logEvent( setUserProperty " + name + "   " + value + " )");
    }

    @Override
    public void setCustomerUID(String type, String customerUID) {
        setUserProperty("customer_openudid", customerUID);
    }

    /**
     * Fails when any argument is null or is an empty String. Other objects pass if they are
     * non-null, so an empty HashMap is accepted; checkParam("a", "") returns false.
     */
    private boolean checkParam(Object... params){
        for( Object param : params ){
            if( param == null ){
                return false;
            }else if( param instanceof String && ((String) param).isEmpty() ){
                return false;
            }
        }
        return true;
    }

    @Override
    public void trackEvent(String name) {
        if( !checkParam(name)){
            ILog("logEvent( trackEvent  The parameter is invalid )");
            return;
        }
        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            ILog("logEvent( trackEvent " + name + " )");
            // With null params, neither branch of convertStandardEvent applies, so the null bundle
            // is never touched and the name comes back unchanged.
            convertStandardEvent(name, null,null);
            mFirebaseAnalytics.logEvent(name, null);
        }
    }

    @Override
    public void trackEvent(String name, HashMap<String,Object> params) {
        if( !checkParam(name,params)){
            ILog("logEvent( trackEvent  The parameter is invalid )");
            return;
        }
        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            ILog("logEvent( trackEvent " + name + " " + params + " )");

            Bundle bundle = new Bundle();
            name = convertStandardEvent(name, params, bundle);
            mFirebaseAnalytics.logEvent(name, bundle);
        }
    }

    @Override
    public void trackPurchase(String id, String name, double unitPrice, int quantity, String transactionID) {
        ILog("trackPurchase(" + id + "," + name + "," + unitPrice + "," + quantity + "," + transactionID + ")");
        if (EventTracker.getUserRegisterDate().equals("") ||
                !AnalyticsUtils.isRegularUser(EventTracker.getUserRegisterDate(),
                        AnalyticsUtils.getAppFirstOpenDate())) {
            // A missing or empty ID is replaced with one from generateRandomTransactionID, built
            // from the user ID.
            if (transactionID == null || transactionID.isEmpty()) {
                transactionID = generateRandomTransactionID(getUserID());
            }

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
            bundle.putString(FirebaseAnalytics.Param.DESTINATION, name);

            double totalPrice = unitPrice * quantity;
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, totalPrice);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, getCurrency());
            mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);

            // split the total into at most 9 "Purchase" events of 10 plus one event carrying the rest
            int reportCount = 0;
            double lastNumber = totalPrice;
            // Worked totals: 15 stays a single Purchase of 15. For 57, reportCount is 5 and the
            // remainder 7, giving 4 events of 10 plus one of 17. For 235, the values are 23 and 5,
            // giving 9 events of 10 plus one of 5 + 14 × 10 = 145. Each time, the Purchase values
            // add up to the total.
            if (totalPrice > 20) {
                reportCount = (int) (totalPrice / 10);
                double remainder = totalPrice % 10;

                if (reportCount > 10) {
                    lastNumber = remainder + (reportCount - 9) * 10;
                    reportCount = 9;
                } else {
                    lastNumber = 10 + remainder;
                    reportCount -= 1;
                }
            }
            ILog("firebase: report count = " + reportCount + " lastNumber = " + lastNumber);

            for (int i = 0; i < reportCount; i++) {
                // Each split event gets a freshly generated transaction ID instead of reusing the
                // purchase's ID.
                transactionID = generateRandomTransactionID(getUserID());
                bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
                bundle.putString(FirebaseAnalytics.Param.DESTINATION, name);

                bundle.putDouble(FirebaseAnalytics.Param.VALUE, 10);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, getCurrency());
                mFirebaseAnalytics.logEvent("Purchase", bundle);
            }

            transactionID = generateRandomTransactionID(getUserID());
            bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionID);
            bundle.putString(FirebaseAnalytics.Param.DESTINATION, name);

            bundle.putDouble(FirebaseAnalytics.Param.VALUE, lastNumber);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, getCurrency());
            mFirebaseAnalytics.logEvent("Purchase", bundle);
        }
    }

    /**
     * Gives "" for a missing key or a null value.
     */
    private String getHMStrValue(HashMap<String, Object> hm, String key) {
        Object value = hm.get(key);
        if (value != null)
            return value.toString();

        return "";
    }

    /**
     * tgts_track_achieved_level sends only event_attribute, as the achievement ID.
     * tgts_track_enter_game and tgts_track_tutorial_completion send no parameters, and every other
     * event gets all entries as strings. The name is returned unchanged, and with null params the
     * bundle is never used.
     */
    private String convertStandardEvent(String name, HashMap<String,Object> params, Bundle bundle){
        if (name.equals("tgts_track_achieved_level") && params != null) {
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, getHMStrValue(params, "event_attribute"));
        } else if (!name.equals("tgts_track_enter_game") && !name.equals("tgts_track_tutorial_completion")
                && params != null) {
            for (Map.Entry<String, Object> item : params.entrySet()){
                bundle.putString( item.getKey(), item.getValue().toString());
            }
        }
        return name;
    }

}
