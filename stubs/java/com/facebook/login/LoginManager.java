/* Stand-in for the Facebook SDK's LoginManager: starts a sign-in screen for result (request code
   64206) and turns what that screen returns into the current AccessToken; it signs nobody in. */
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class LoginManager {
    private static final String TAG = "FacebookSdk";
    public static final int REQUEST_CODE = 64206;
    /** The sign-in screen's intent: action, requested permissions, "read"/"publish", behaviour. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";
    /** Result extras: token and user id (String), granted permissions ("permissions", String[] or
     *  ArrayList<String>), expiry in epoch millis (long, optional). */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    private static final long DEFAULT_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private volatile FacebookCallback<LoginResult> callback;
    private volatile LinkedHashSet<String> requested = new LinkedHashSet<>();

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        Log.i(TAG, "setLoginBehavior(" + behavior + ")");
        loginBehavior = behavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        Log.i(TAG, "LoginManager.registerCallback(" + callback + ")");
        this.callback = callback;
        callbackManager.register(REQUEST_CODE, this::onResult);
    }

    /**
     * Any permission names are accepted here, whereas the SDK's read log-in throws a
     * FacebookException when it is given a publish permission.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "read");
    }

    /**
     * No check here either, whereas the SDK throws a FacebookException when a publish log-in is
     * given a read permission.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "publish");
    }

    /**
     * Clears only the current access token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        Log.i(TAG, "logOut()");
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions, String kind) {
        ArrayList<String> asked = permissions != null ? new ArrayList<>(permissions) : new ArrayList<String>();
        Log.i(TAG, "logIn(" + kind + ", " + asked + ", " + loginBehavior + ")");
        requested = new LinkedHashSet<>(asked);
        if (activity == null) {
            fail("Log in attempt failed: no activity to show the sign-in screen on");
            return;
        }
        FacebookSdk.sdkInitialize(activity);
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, asked)
                .putExtra(EXTRA_KIND, kind)
                .putExtra(EXTRA_LOGIN_BEHAVIOR, String.valueOf(loginBehavior));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("Log in attempt failed: no activity handles " + ACTION_LOGIN);
        }
    }

    private void fail(final String message) {
        Log.w(TAG, message);
        final FacebookCallback<LoginResult> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onError(new FacebookException(message)));
        }
    }

    private void onResult(int resultCode, Intent data) {
        FacebookCallback<LoginResult> cb = callback;
        if (cb == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
            return;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        String token = extras != null ? extras.getString(EXTRA_ACCESS_TOKEN) : null;
        if (resultCode != Activity.RESULT_OK || token == null) {
            cb.onError(new FacebookException("Log in failed: result code " + resultCode
                    + (token == null ? ", no access token" : "")));
            return;
        }
        Object expires = extras.get(EXTRA_EXPIRES);
        long expiresAt = expires instanceof Number ? ((Number) expires).longValue()
                : System.currentTimeMillis() + DEFAULT_LIFETIME_MS;
        AccessToken accessToken = new AccessToken(token, extras.getString(EXTRA_USER_ID),
                toList(extras.get(EXTRA_PERMISSIONS)), new Date(expiresAt));
        AccessToken.setCurrentAccessToken(accessToken);
        // The result carries the permissions that were asked for, whereas the SDK's LoginResult
        // holds the permissions granted and declined in this log-in.
        cb.onSuccess(new LoginResult(accessToken, requested));
    }

    private static List<String> toList(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof String[]) {
            out.addAll(Arrays.asList((String[]) value));
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                out.add(String.valueOf(item));
            }
        }
        return out;
    }
}
