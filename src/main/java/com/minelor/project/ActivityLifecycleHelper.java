/*
 * Gives the game activity one static hook per lifecycle step. Most hooks are empty; only
 * initWechat and initCrashReport do work, passing the activity on to the Wechat interface or the
 * crash reporter.
 */
package com.minelor.project;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.wechat.WechatInterface;
import com.tencent.bugly.crashreport.CrashReport;

public class ActivityLifecycleHelper {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void initWechat(Activity activity) {
        WechatInterface.initialize(activity);
    }

    public static void initCrashReport(Activity activity){
        Context context = activity.getApplicationContext();
        // The user ID comes from the device UDID and is set before the reporter is initialized
        // with the application context and debug output off.
        CrashReport.setUserId(AnalyticsUtils.getUDID());
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
    }

    public static void onNewIntent(Intent intent){
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
