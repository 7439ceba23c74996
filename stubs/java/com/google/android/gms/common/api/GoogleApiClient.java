/*
 * Stand-in for Google Play services (GoogleApiClient): connects when the device holds a
 * com.google account (AccountManager); otherwise reports SIGN_IN_REQUIRED with a resolution that
 * opens the add-account screen. Callbacks run on the main thread after connect() returns.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "PlayServices";
    private static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFS = "play_services";
    private static final String KEY_ACCOUNT = "default_account";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** An API the client is built with (e.g. Plus.API). */
    public static final class Api {
        private final String name;

        public Api(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** An OAuth scope the client asks for. */
    public static final class Scope {
        private final String uri;

        public Scope(String uri) {
            this.uri = uri;
        }

        @Override
        public String toString() {
            return uri;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Object> apisAndScopes = new ArrayList<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apisAndScopes.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            apisAndScopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            Log.i(TAG, "GoogleApiClient.build(" + apisAndScopes + ")");
            return new GoogleApiClient(activity, callbacks, failedListeners);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;
    private Account account;
    private int attempt;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> failedListeners) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
        this.failedListeners = new ArrayList<>(failedListeners);
    }

    public synchronized void connect() {
        Log.i(TAG, "connect()");
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    private void finishConnect(int thisAttempt) {
        Account chosen;
        synchronized (this) {
            if (thisAttempt != attempt || !connecting) {
                return;
            }
            chosen = chooseAccount();
            connecting = false;
            connected = chosen != null;
            account = chosen;
        }
        if (chosen != null) {
            Log.i(TAG, "connected as " + chosen.name);
            for (ConnectionCallbacks c : callbacks) {
                c.onConnected(null);
            }
        } else {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
            addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{ACCOUNT_TYPE});
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount);
            Log.i(TAG, "connect failed: " + result);
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(result);
            }
        }
    }

    /** The remembered account if still on the device, else the first com.google account. */
    private Account chooseAccount() {
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        } catch (SecurityException e) {
            Log.w(TAG, "accounts not readable: " + e);
            return null;
        }
        if (accounts.length == 0) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String remembered = prefs.getString(KEY_ACCOUNT, null);
        for (Account a : accounts) {
            if (a.name.equals(remembered)) {
                return a;
            }
        }
        prefs.edit().putString(KEY_ACCOUNT, accounts[0].name).apply();
        return accounts[0];
    }

    public synchronized void disconnect() {
        Log.i(TAG, "disconnect()");
        attempt++;
        connecting = false;
        connected = false;
        account = null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /** For Plus and Games (stand-in use): the signed-in account, or null when not connected. */
    public synchronized Account getConnectedAccount() {
        return connected ? account : null;
    }

    /** For Plus.AccountApi (stand-in use): forgets which account was chosen. */
    public void forgetAccountChoice() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ACCOUNT).apply();
    }
}
