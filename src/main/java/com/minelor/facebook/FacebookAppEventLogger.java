/*
 * Logs analytics events through a Facebook AppEventsLogger bound to the main activity. The
 * activation hooks are empty.
 */
package com.minelor.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAppEventLogger {

    private static AppEventsLogger logger = null;
    private static AppEventsLogger getLogger() {
        if(logger == null) {
            // Created on first use, so the main activity must exist before the first event is
            // logged.
            logger = AppEventsLogger.newLogger(GameAppInfo.getMainActivity());
        }
        return logger;
    }

    public static void activateApp() {
    }

    public static void deactivateApp() {
    }

    public static void logEvnet(String eventName, boolean hasValueToSum, double valueToSum, Bundle params) {
        if (!hasValueToSum && params == null) {
            getLogger().logEvent(eventName);
        } else if (hasValueToSum && params == null) {
            getLogger().logEvent(eventName, valueToSum);
        } else {
            // Reached whenever params is non-null, and passes valueToSum even when hasValueToSum
            // is false.
            getLogger().logEvent(eventName, valueToSum, params);
        }
    }

}
