/*
 * Stand-in for Firebase Instance ID (FirebaseInstanceId): makes a random instance token once and
 * keeps it in the app's preferences; no Firebase service here.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TAG = "Firebase";
    private static final String PREFS = "firebase_iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The task is already complete when it is returned, and it holds a local random token; the
     * real call gets the token from the Firebase service asynchronously.
     */
    public Task<InstanceIdResult> getInstanceId() {
        String t = token();
        Log.i(TAG, "getInstanceId() token=" + t);
        Task<InstanceIdResult> task = new Task<>();
        task.setResult(new InstanceIdResult(t));
        return task;
    }

    private synchronized String token() {
        if (token != null) {
            return token;
        }
        Context app = application();
        SharedPreferences prefs = app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs == null ? null : prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            Log.i(TAG, "new instance token " + token);
        }
        return token;
    }

    /** The running application (this call takes no Context); null if it cannot be found. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Log.w(TAG, "no application context: " + e);
            return null;
        }
    }
}
