/* Stand-in for Google Play services (GoogleApiAvailability): available only when the Play services package is installed. */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GoogleApiAvailability {
    static final String TAG = "PlayServices";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        int status;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            status = info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            status = ConnectionResult.SERVICE_MISSING;
        }
        Log.i(TAG, "isGooglePlayServicesAvailable() = " + ConnectionResult.codeName(status));
        return status;
    }
}
