/* Stand-in for the Crashlytics kit: a Fabric kit that records and logs the user identifier it is given. */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static volatile String userIdentifier;

    /** Sets the user identifier attached to crash reports. */
    public static void setUserIdentifier(String identifier) {
        // The identifier is only kept and logged; nothing is reported.
        userIdentifier = identifier;
        Log.i("Crashlytics", "setUserIdentifier(userIdentifier=" + identifier + ")");
    }
}
