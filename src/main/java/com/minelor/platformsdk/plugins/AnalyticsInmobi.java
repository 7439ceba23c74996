/*
 * Forwards host analytics calls to the InMobi SDK. onCreate runs the base setup first, then
 * initializes the SDK with the "AppID" string from the info JSON. The age, gender and debug
 * setters pass their values straight through to InMobiSdk.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.inmobi.sdk.InMobiSdk;
import com.minelor.platformsdk.AnalyticsBase;

public class AnalyticsInmobi extends AnalyticsBase {
    @Override
    public String getVersion() {
        return "Inmobi5.3.0";
    }

    @Override
    public void onCreate(Activity context) {
        super.onCreate(context);
        ILog("onCreate() keys " + getInfo());
        InMobiSdk.init(context, getInfo().optString("AppID"));
    }

    @Override
    public void setAge(int age) {
        InMobiSdk.setAge(age);
    }

    @Override
    public void setGender(String gender) {
        // Only "m" and "f" are stored in _gender and sent on. Any other value is logged, and the
        // earlier gender stays as it was.
        if (gender.equals("m")) {
            _gender = gender;
            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        } else if (gender.equals("f")) {
            _gender = gender;
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
        } else {
            DLog("setGender() invalid param: " + gender);
        }
    }

    @Override
    public void setDebugMode(boolean mode) {
        _debugMode = mode;
        InMobiSdk.setLogLevel(mode? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
    }
}
