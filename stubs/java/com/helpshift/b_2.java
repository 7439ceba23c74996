/* Stand-in for the Helpshift support SDK's login/logout (obfuscated com.helpshift.b_2): keeps the current support user. */
package com.helpshift;

import android.util.Log;

public final class b_2 {
    private static final String TAG = "Helpshift";

    private static e_2 currentUser;

    private b_2() {
    }

    /** Login. */
    public static synchronized void a(e_2 user) {
        Log.i(TAG, "login(" + user + ")");
        currentUser = user;
    }

    /** Logout. */
    public static synchronized void a() {
        Log.i(TAG, "logout(" + currentUser + ")");
        currentUser = null;
    }

    /** The user logged in last, null after logout. */
    public static synchronized e_2 currentUser() {
        return currentUser;
    }
}
