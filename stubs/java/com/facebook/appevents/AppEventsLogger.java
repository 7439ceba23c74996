/* Stand-in for the Facebook SDK's AppEventsLogger: logs each app event and purchase it is given;
   no Facebook service here. */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "FacebookSdk";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp(" + application.getPackageName() + ")");
        FacebookSdk.sdkInitialize(application);
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger(" + context.getPackageName() + ")");
        FacebookSdk.sdkInitialize(context);
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent(" + eventName + ")");
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "logEvent(" + eventName + ", " + valueToSum + ")");
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent(" + eventName + ", " + parameters + ")");
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent(" + eventName + ", " + valueToSum + ", " + parameters + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase(" + purchaseAmount + ", " + currency + ", " + parameters + ")");
    }
}
