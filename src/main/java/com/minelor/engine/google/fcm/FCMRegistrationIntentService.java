package com.minelor.engine.google.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * Fetches the FCM token and reports the outcome as a local "RegistrationSuccess" or
 * "RegistrationError" broadcast, which FCMUtils listens for.
 */
public class FCMRegistrationIntentService extends IntentService {

    public FCMRegistrationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("FCMRegistration", "onHandleIntent");
        registerFcmToken();
    }

    private void registerFcmToken() {
        // The listener is scoped to GameActivity.instance, so the Tasks API drops it when that
        // activity stops.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(GameActivity.instance, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                Log.i("FCMRegistration", "registerFCM token:" + token);

                Intent registrationComplete;
                try {
                    // A false return is treated like an exception and leads to the error
                    // broadcast.
                    boolean sent = CommonUtils.sendGcmToken(token);
                    if (!sent) {
                        throw new Exception("native method not init!");
                    }

                    registrationComplete = new Intent("RegistrationSuccess");
                    registrationComplete.putExtra("token", token);
                } catch (Exception e) {
                    Log.w("FCMRegistration", "Registration error");
                    registrationComplete = new Intent("RegistrationError");
                }
                LocalBroadcastManager.getInstance(GameActivity.instance).sendBroadcast(registrationComplete);
            }
        });
    }
}
