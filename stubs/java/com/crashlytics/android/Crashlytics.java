/* Stand-in for the Crashlytics kit: a Fabric kit that records and logs the user identifier it is given. */
package com.crashlytics.android;

import android.util.Log;

import b.a.a.a.h;

public class Crashlytics extends h {
    private static volatile String userIdentifier;

    /** Sets the user identifier attached to crash reports. */
    public static void a(String identifier) {
        userIdentifier = identifier;
        Log.i("Crashlytics", "a(userIdentifier=" + identifier + ")");
    }
}
