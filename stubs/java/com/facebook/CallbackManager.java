/* Stand-in for the Facebook SDK's CallbackManager: keeps what LoginManager and the dialogs
   registered per request code and hands each activity result to it on the main thread. */
package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private static final String TAG = "FacebookSdk";

    /** Stand-in hook: what a log-in manager or dialog registers for its request code. */
    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    private CallbackManager() {
    }

    /** Stand-in hook: the latest registration for a request code wins. */
    public synchronized void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", "
                + (data != null ? data.getExtras() : null) + ")");
        final ResultHandler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        // Runs the handler later on the main looper. The SDK's CallbackManager calls the
        // registered callback synchronously and returns that callback's result.
        new Handler(Looper.getMainLooper()).post(() -> handler.onResult(resultCode, data));
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            Log.i(TAG, "CallbackManager.Factory.create()");
            return new CallbackManager();
        }
    }
}
