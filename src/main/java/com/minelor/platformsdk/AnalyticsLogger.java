/*
 * Static logging helpers under the tag TGTS. Info and error messages always go out, while verbose,
 * debug, debug-info and warning messages appear only after setDebugEnabled(true), a single switch
 * shared by all callers in the process.
 */
package com.minelor.platformsdk;

import android.util.Log;

public class AnalyticsLogger {
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        // The change is reported through logInfo, which isn't gated, so it is logged even when
        // debugging is being turned off.
        logInfo("[AnalyticsLogger] The debug mode has been " + (enabled ? "enabled" : "disabled"));
    }

    public static void logInfo(String info) {
        Log.i("TGTS", info);
    }

    public static void logVerbose(String verbose) {
        if (debugEnabled)
            Log.v("TGTS", verbose);
    }

    public static void logDebug(String debug) {
        if (debugEnabled)
            Log.d("TGTS", debug);
    }

    public static void logDebugInfo(String debug) {
        if (debugEnabled)
            Log.i("TGTS", debug);
    }

    public static void logWarn(String warn) {
        if (debugEnabled)
            Log.w("TGTS", warn);
    }

    public static void logError(String error) {
        Log.e("TGTS", error);
    }
}
