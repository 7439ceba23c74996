/*
 * Holds the host activity statically so the Facebook bridge can reach it. setMainActivity must run
 * first, because the two context getters log an error and return null while it is unset.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameAppInfo {
    private static final String TAG = "Facebook";

    /**
     * getMainActivity returns this field unchecked, so it gives null before setMainActivity runs.
     */
    private static Activity main_activity = null;
    public static void setMainActivity(Activity activity) {
        main_activity = activity;
    }

    public static Context getAppContext() {
        if(main_activity != null) {
            return main_activity.getApplicationContext();
        } else {
            Log.e(TAG, "please set main activity before call this method!");
            return null;
        }
    }

    public static String getAppDir() {
        if(main_activity != null) {
            return main_activity.getFilesDir().getAbsolutePath();
        } else {
            Log.e(TAG, "please set main activity before call this method!");
            return null;
        }
    }

    public static Activity getMainActivity() {
        return main_activity;
    }
}
