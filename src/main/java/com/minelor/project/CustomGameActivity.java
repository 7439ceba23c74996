/*
 * Main game activity that wires third-party services into the engine's base activity. onCreate
 * copies three path strings from resources into static fields of AnalyticsUtils before the base
 * setup runs. It then registers this activity with the Facebook, Wechat and store helpers and, on
 * the google_cn_android channel, reports an AdWords conversion. onPostStart sets up crash
 * reporting. Each lifecycle callback calls the base class first, then Facebook event logging where
 * relevant, then the matching ActivityLifecycleHelper hook.
 */
package com.minelor.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.minelor.brutalage.gplay.me.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.facebook.FacebookAppEventLogger;
import com.minelor.facebook.FacebookInterface;
import com.minelor.facebook.GameAppInfo;
import com.minelor.store.PFPay;

import io.fabric.sdk.android.Fabric;

public class CustomGameActivity extends GameActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        // instance is set first because the resource lookups below go through it.
        instance = this;
        AnalyticsUtils.APP_SUB_PATH = instance.getString(R.string.APP_SUB_PATH);
        AnalyticsUtils.DOC_SUB_PATH = instance.getString(R.string.DOC_SUB_PATH);
        AnalyticsUtils.AUTOUP_SUB_PATH = instance.getString(R.string.AUTOUP_SUB_PATH);
        // Each log line shows both the resolved string and the numeric resource ID it came from.
        DebugUtil.LogVerbose("CustomGameActivity", "apppath " + AnalyticsUtils.APP_SUB_PATH + " " + R.string.APP_SUB_PATH);
        DebugUtil.LogVerbose("CustomGameActivity", "docpath " + AnalyticsUtils.DOC_SUB_PATH + " " + R.string.DOC_SUB_PATH);
        DebugUtil.LogVerbose("CustomGameActivity", "cachepath " + AnalyticsUtils.AUTOUP_SUB_PATH + " " + R.string.AUTOUP_SUB_PATH);
        super.onCreate(savedInstance);
        GameAppInfo.setMainActivity(this);

        ActivityLifecycleHelper.initWechat(this);
        PFPay.initialize(this);

        String channel = CommonUtils.getChannel();
        if(channel.equals("google_cn_android")){
            // This runs on every onCreate for that channel, and the value sent is "0.00".
            AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),"YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL","0.00",false);
        }


    }

    @Override
    protected void onPostStart() {
        ActivityLifecycleHelper.initCrashReport(this);

        Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics(), new CrashlyticsNdk())
                .debuggable(false)
                .build();
        Fabric.with(fabric);
        // The identifier is set after Fabric.with, so the Crashlytics kit is already running; it
        // uses the same UDID that is given to the other crash reporter.
        Crashlytics.setUserIdentifier(AnalyticsUtils.getUDID());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public String getCustomTag() {
        return instance.getString(R.string.PreferenceName);
    }

    @Override
    protected void onResume() {
        String channel = CommonUtils.getChannel();
        if(channel.equals("google_cn_android")){
            // Unlike the create-time conversion, this runs on every resume for that channel,
            // before the base resume.
            AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(),"0.00");
        }

        super.onResume();
        FacebookAppEventLogger.activateApp();
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FacebookAppEventLogger.deactivateApp();
        ActivityLifecycleHelper.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityLifecycleHelper.onDestroy(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ActivityLifecycleHelper.onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        ActivityLifecycleHelper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base handler is skipped only when all three conditions hold: request code 64206, a
        // cancelled result and a null intent. For example, 64206 with RESULT_OK still reaches it.
        if (requestCode != 64206 || resultCode != Activity.RESULT_CANCELED || intent != null) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        // These two calls run for every result, including the case skipped above.
        FacebookInterface.handleActivityResult(requestCode, resultCode, intent);
        ActivityLifecycleHelper.onActivityResult(requestCode, resultCode, intent);
    }

}
