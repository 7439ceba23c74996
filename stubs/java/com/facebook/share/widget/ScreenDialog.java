/* Part of the Facebook SDK stand-in (not an SDK class): what the share, invite and game-request
   dialogs share. Each starts its screen for result under its own request code; the result reaches
   the registered callback through the CallbackManager (OK -> success, CANCELED -> cancel, else error). */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

abstract class ScreenDialog<R> {
    static final String TAG = "FacebookSdk";
    final Activity activity;
    private final int requestCode;
    private volatile FacebookCallback<R> callback;

    ScreenDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        Log.i(TAG, getClass().getSimpleName() + "(" + activity + ")");
        if (activity != null) {
            FacebookSdk.sdkInitialize(activity);
        }
    }

    /** Builds the dialog's Result from the screen's result extras. */
    abstract R result(Bundle extras);

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<R> callback) {
        Log.i(TAG, getClass().getSimpleName() + ".registerCallback(" + callback + ")");
        this.callback = callback;
        callbackManager.register(requestCode, this::onResult);
    }

    void start(String action, Object content, Bundle extras) {
        Log.i(TAG, getClass().getSimpleName() + ".show(" + content + ")");
        if (activity == null) {
            fail("no activity to show " + action + " on");
            return;
        }
        try {
            activity.startActivityForResult(new Intent(action).putExtras(extras), requestCode);
        } catch (ActivityNotFoundException e) {
            fail("no activity handles " + action);
        }
    }

    private void fail(final String message) {
        Log.w(TAG, message);
        final FacebookCallback<R> cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(() -> cb.onError(new FacebookException(message)));
        }
    }

    private void onResult(int resultCode, Intent data) {
        FacebookCallback<R> cb = callback;
        if (cb == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data != null ? data.getExtras() : null;
            cb.onSuccess(result(extras != null ? extras : new Bundle()));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
        } else {
            cb.onError(new FacebookException(getClass().getSimpleName() + " failed: result code " + resultCode));
        }
    }
}
