package com.minelor.engine.google.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.minelor.engine.GameActivity;

/**
 * Lazily created single instance.
 */
public class FCMUtils {
    public static final Boolean enabled = true;
    private static FCMUtils instance = null;
    private BroadcastReceiver tokenReceiver;

    public static FCMUtils getInstance() {
        if (instance == null) {
            instance = new FCMUtils();
        }
        return instance;
    }

    /**
     * Only the missing, disabled and invalid statuses skip registration. Other non-success
     * statuses still start the service.
     */
    public void register() {
        Log.i("FCMUtils", "FCMUtils register");
        int playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(GameActivity.instance.getApplication());
        Log.i("FCMUtils", "FCMUtils register isGooglePlayServicesAvailable "+playServicesStatus);
        if (playServicesStatus == ConnectionResult.SERVICE_MISSING
                || playServicesStatus == ConnectionResult.SERVICE_DISABLED
                || playServicesStatus == ConnectionResult.SERVICE_INVALID) {
            Log.w("FCMUtils", "FCMUtils register do not find available GooglePlayServices ");
            // A null receiver makes onResume and onPause do nothing.
            tokenReceiver = null;
        } else {
            tokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("RegistrationSuccess")) {
                        intent.getStringExtra("token");
                    } else if (intent.getAction().equals("RegistrationError")) {
                        Log.e("FCMUtils", "FCM registration error!");
                    } else {
                        Log.e("FCMUtils", "Error occurred");
                    }
                }
            };
            Intent intent = new Intent(GameActivity.instance, FCMRegistrationIntentService.class);
            GameActivity.instance.startService(intent);
        }
    }

    /**
     * The same receiver is registered for both actions. One unregisterReceiver call in onPause
     * removes both registrations. Broadcasts sent while paused are not delivered.
     */
    public void onResume() {
        Log.i("FCMUtils", "onResume");
        if (GameActivity.instance != null && tokenReceiver != null) {
            LocalBroadcastManager.getInstance(GameActivity.instance).registerReceiver(tokenReceiver, new IntentFilter("RegistrationSuccess"));
            LocalBroadcastManager.getInstance(GameActivity.instance).registerReceiver(tokenReceiver, new IntentFilter("RegistrationError"));
        }
    }

    public void onPause() {
        Log.i("FCMUtils", "onPause");
        if (GameActivity.instance != null && tokenReceiver != null) {
            LocalBroadcastManager.getInstance(GameActivity.instance).unregisterReceiver(tokenReceiver);
        }
    }
}
