/* Stand-in for the Facebook SDK's AccessToken: the token a sign-in screen returned; the current
   one is kept in memory for this process (nobody is signed in by the stand-in itself). */
package com.facebook;

import android.util.Log;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static final String TAG = "FacebookSdk";
    private static volatile AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final long expiresMillis;

    /** Stand-in hook: built by LoginManager from a sign-in screen's result. */
    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions != null
                ? new LinkedHashSet<>(permissions) : new LinkedHashSet<String>());
        this.expiresMillis = expires.getTime();
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Stand-in hook: set by a successful log-in, cleared (null) by LoginManager.logOut. */
    public static void setCurrentAccessToken(AccessToken token) {
        // Notifies no one. The SDK's setter also saves the token and broadcasts the change to
        // AccessTokenTracker listeners.
        current = token;
        Log.i(TAG, "setCurrentAccessToken(" + token + ")");
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return new Date(expiresMillis);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions
                + " expires:" + new Date(expiresMillis) + "}";
    }
}
