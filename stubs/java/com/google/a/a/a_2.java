/* Stand-in for the AdWords conversion tracking SDK (obfuscated a_2: app activity report): logs each report; no service here. */
package com.google.a.a;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(Context context, String conversionId) {
        Log.i("AdWords", "a_2.a(activity report: conversionId=" + conversionId + ")");
    }
}
