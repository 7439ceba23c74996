/*
 * Static holder for the main activity. initialize stores it, and every other helper reads it to
 * reach the app context, resources or directories. getAppContext and getStringResourceOfApp
 * dereference it without a check, so initialize must run first.
 */
package com.minelor.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minelor.store.billing.wechat.WechatIabService;

public class PFPay {
    private static final String TAG = "PFPay";

    private static Activity mainActivity = null;

    //---Get App Context
    public static Context getAppContext(){
        return mainActivity.getApplicationContext();
    }

    public static Activity getMainActivity(){return mainActivity;}

    //---Init
    public static boolean initialize(Activity activity){
        Log.d(TAG, "initialize: ");
        mainActivity = activity;
        return true;
    }

    //---Handle New Intent
    public static boolean handleNewIntent(Activity activity, final Intent intent){
        WechatIabService.handleNewIntent(activity, intent);
        return true;
    }


    public static String getStringResourceOfApp(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int resId = getAppContext().getResources().getIdentifier(name, "string", getAppContext().getPackageName());
        return getAppContext().getResources().getString(resId);
    }

    /**
     * Returns an empty string until initialize has stored an activity.
     */
    public static String getAppDir() {
        String appDir="";
        if(mainActivity != null){
            appDir = mainActivity.getFilesDir().getAbsolutePath();
        }
        return appDir;
    }

    public static String getExternalDocDir() {
        String DocDir="";
        if(mainActivity != null){
            // The path returned is the activity's cache directory, not its files directory.
            DocDir = mainActivity.getCacheDir().getAbsolutePath();
        }
        return DocDir;
    }
}
