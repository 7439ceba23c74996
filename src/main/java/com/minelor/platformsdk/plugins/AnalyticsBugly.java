/*
 * Starts Bugly crash reporting when the activity is created, tagging reports with the plugin's
 * channel, the app version name and the package name, using AppID from the plugin info and the
 * plugin's debug flag.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.minelor.platformsdk.AnalyticsBase;
import com.minelor.platformsdk.AnalyticsUtils;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

public class AnalyticsBugly extends AnalyticsBase
{
    @Override
    public void onCreate(Activity activity)
    {
        super.onCreate(activity);
        String appId = getInfo().optString("AppID");
        String packageName = activity.getPackageName();
        String channel = getChannel();
        String appVersion = AnalyticsUtils.getVersionName();
        CrashReport.UserStrategy crashReportStrategy = new CrashReport.UserStrategy(activity.getApplicationContext());
        crashReportStrategy.setAppChannel(channel);
        crashReportStrategy.setAppVersion(appVersion);
        crashReportStrategy.setAppPackageName(packageName);
        // The log cache size is 15 * 1024 = 15360 and is set before initCrashReport.
        BuglyLog.setCache(15 * 1024);
        CrashReport.initCrashReport(activity.getApplicationContext(), appId, _debugMode, crashReportStrategy);
    }
}
