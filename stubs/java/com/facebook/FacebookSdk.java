/* Stand-in for the Facebook SDK entry point (FacebookSdk): keeps the app context, debug flag and
   logging behaviours it is given; no Facebook service here. */
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";
    private static volatile Context appContext;
    private static volatile boolean debugEnabled;
    private static final Set<LoggingBehavior> behaviors =
            Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

    private FacebookSdk() {
    }

    /** Stand-in hook: the SDK counts as initialized once any call has given it the app's context
     *  (AppEventsLogger.activateApp/newLogger, LoginManager log-ins, the share dialogs). */
    public static synchronized void sdkInitialize(Context context) {
        if (appContext == null && context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
            Log.i(TAG, "sdkInitialize(" + appContext.getPackageName() + ")");
        }
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        Log.i(TAG, "setIsDebugEnabled(" + enabled + ")");
    }

    /**
     * Only records and logs the behaviour; in the SDK an added behaviour makes it write its own
     * logs, and only while debug is enabled.
     */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
        behaviors.add(behavior);
        Log.i(TAG, "addLoggingBehavior(" + behavior + ") -> " + behaviors + ", debug " + debugEnabled);
    }

    public static void clearLoggingBehaviors() {
        behaviors.clear();
        Log.i(TAG, "clearLoggingBehaviors()");
    }
}
