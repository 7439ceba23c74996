/* Stand-in for the Bugly crash report SDK (CrashReport): records and logs the set-up it is given; no service here. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private static final String TAG = "Bugly";
    private static Context appContext;
    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;
    private static String userId;

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String id, boolean debugMode) {
        initCrashReport(context, id, debugMode, null);
    }

    public static synchronized void initCrashReport(Context context, String id, boolean debugMode, UserStrategy userStrategy) {
        // Only stores and logs the set-up; unlike the real Bugly SDK, no crash handler is
        // installed and nothing is ever reported.
        appContext = context.getApplicationContext();
        appId = id;
        debug = debugMode;
        strategy = userStrategy;
        Log.i(TAG, "initCrashReport(" + id + ", debug=" + debugMode + ", " + userStrategy + ", userId=" + userId + ")");
    }

    public static synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId(" + id + ")");
    }

    /** The app's channel, version and package as reported with crashes. */
    public static class UserStrategy {
        private final Context context;
        private String appChannel;
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public synchronized UserStrategy setAppChannel(String channel) {
            appChannel = channel;
            return this;
        }

        public synchronized UserStrategy setAppVersion(String version) {
            appVersion = version;
            return this;
        }

        public synchronized UserStrategy setAppPackageName(String packageName) {
            appPackageName = packageName;
            return this;
        }

        @Override
        public synchronized String toString() {
            return "UserStrategy{channel=" + appChannel + ", version=" + appVersion + ", package=" + appPackageName + "}";
        }
    }
}
