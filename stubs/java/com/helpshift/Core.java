/* Stand-in for the Helpshift support SDK's Core (login/logout): keeps the current support user. */
package com.helpshift;

import android.util.Log;

public final class Core {
    private static final String TAG = "Helpshift";

    private static HelpshiftUser currentUser;

    private Core() {
    }

    /** Login. */
    public static synchronized void login(HelpshiftUser user) {
        // Only stores and logs the user; the real SDK identifies them to Helpshift.
        Log.i(TAG, "login(" + user + ")");
        currentUser = user;
    }

    /** Logout. */
    public static synchronized void logout() {
        Log.i(TAG, "logout(" + currentUser + ")");
        currentUser = null;
    }

    /** The user logged in last, null after logout. */
    public static synchronized HelpshiftUser currentUser() {
        return currentUser;
    }
}
