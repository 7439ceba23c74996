/* Stand-in for the Tune attribution SDK: records and logs each call; no service here. */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Tune {
    private static final String TAG = "Tune";
    private static final Tune INSTANCE = new Tune();

    private String advertiserId;
    private String conversionKey;
    private String deviceId;
    private String androidId;
    private String macAddress;
    private String userId;
    private String referralSource;
    private String referralUrl;
    private boolean existingUser;
    private int age;
    private TuneGender gender;
    private boolean debug;

    private Tune() {
    }

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        synchronized (INSTANCE) {
            INSTANCE.advertiserId = advertiserId;
            INSTANCE.conversionKey = conversionKey;
        }
        Log.i(TAG, "init(" + advertiserId + ", " + conversionKey + ")");
        return INSTANCE;
    }

    public static Tune getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeviceId(String id) {
        deviceId = id;
        Log.i(TAG, "setDeviceId(" + id + ")");
    }

    public synchronized void setAndroidId(String id) {
        androidId = id;
        Log.i(TAG, "setAndroidId(" + id + ")");
    }

    public synchronized void setMacAddress(String mac) {
        macAddress = mac;
        Log.i(TAG, "setMacAddress(" + mac + ")");
    }

    /** Records the package that started the activity and the link it was opened with. */
    public synchronized void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        Intent intent = activity.getIntent();
        referralUrl = intent == null || intent.getData() == null ? null : intent.getData().toString();
        Log.i(TAG, "setReferralSources(" + activity + ") source=" + referralSource + ", url=" + referralUrl);
    }

    public synchronized void measureSession() {
        // Only logs the stored values; the real SDK sends the session to Tune's servers for
        // attribution.
        Log.i(TAG, "measureSession() advertiserId=" + advertiserId + ", deviceId=" + deviceId + ", androidId=" + androidId
                + ", mac=" + macAddress + ", userId=" + userId + ", existingUser=" + existingUser
                + ", referral=" + referralSource + " " + referralUrl);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId(" + id + ")");
    }

    public synchronized void setExistingUser(boolean existing) {
        existingUser = existing;
        Log.i(TAG, "setExistingUser(" + existing + ")");
    }

    public synchronized void setAge(int value) {
        age = value;
        Log.i(TAG, "setAge(" + value + ")");
    }

    public synchronized void setGender(TuneGender value) {
        gender = value;
        Log.i(TAG, "setGender(" + value + ")");
    }

    public synchronized void setDebugMode(boolean value) {
        debug = value;
        Log.i(TAG, "setDebugMode(" + value + ")");
    }

    public synchronized void measureEvent(TuneEvent event) {
        // Logs the event only; nothing is sent, unlike the real SDK.
        Log.i(TAG, "measureEvent(" + event + ")");
    }
}
