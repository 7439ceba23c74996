/* Stand-in for the Android support library's LocalBroadcastManager: an in-process receiver registry that delivers on the main thread. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {
    private static final String TAG = "SupportLib";
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new LocalBroadcastManager(app != null ? app : context);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Log.i(TAG, "registerReceiver(" + receiver + ", " + describe(filter) + ")");
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        Log.i(TAG, "unregisterReceiver(" + receiver + ")");
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    public boolean sendBroadcast(Intent intent) {
        Log.i(TAG, "sendBroadcast(" + intent + ")");
        final Intent delivered = new Intent(intent);
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        List<Registration> matched = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                        intent.getCategories(), TAG) >= 0) {
                    matched.add(r);
                }
            }
        }
        for (final Registration r : matched) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean stillRegistered;
                    synchronized (registrations) {
                        stillRegistered = registrations.contains(r);
                    }
                    if (stillRegistered) {
                        // Each receiver gets its own copy of the intent here.
                        // LocalBroadcastManager hands every matching receiver the same Intent
                        // object.
                        r.receiver.onReceive(appContext, new Intent(delivered));
                    }
                }
            });
        }
        return !matched.isEmpty();
    }

    private static String describe(IntentFilter filter) {
        StringBuilder sb = new StringBuilder("IntentFilter[");
        for (int i = 0; i < filter.countActions(); i++) {
            sb.append(i == 0 ? "" : ", ").append(filter.getAction(i));
        }
        return sb.append(']').toString();
    }
}
