/* Stand-in for Google Play services (GooglePlayServicesUtil): the availability check and a framework error dialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class GooglePlayServicesUtil {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final String GOOGLE_PLAY_STORE_PACKAGE = "com.android.vending";
    /** Lowest Play services version this stand-in asks for: it needs none. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;

    public static int isGooglePlayServicesAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        Log.i(GoogleApiAvailability.TAG, "getErrorDialog(" + ConnectionResult.codeName(errorCode) + ", " + requestCode + ")");
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message(errorCode))
                .setOnCancelListener(cancelListener);
        if (errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_INVALID) {
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent store = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
                    store.setPackage(GOOGLE_PLAY_STORE_PACKAGE);
                    try {
                        activity.startActivityForResult(store, requestCode);
                    } catch (ActivityNotFoundException e) {
                        Log.w(GoogleApiAvailability.TAG, "no store to open: " + e);
                    }
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        return builder.create();
    }

    private static String message(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                return "Google Play services is not installed on this device.";
            case ConnectionResult.SERVICE_DISABLED:
                return "Google Play services is turned off on this device.";
            case ConnectionResult.SERVICE_INVALID:
                return "The Google Play services on this device cannot be used.";
            case ConnectionResult.SIGN_IN_REQUIRED:
                return "A Google account is needed.";
            default:
                return "Google Play services could not be used (" + ConnectionResult.codeName(errorCode) + ").";
        }
    }
}
