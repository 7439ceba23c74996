/* Stand-in for the AdWords conversion tracking SDK (obfuscated b_2: labelled conversion report): logs each report; no service here. */
package com.google.a.a;

import android.content.Context;
import android.util.Log;

public final class b_2 {
    private b_2() {
    }

    public static void a(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i("AdWords", "b_2.a(conversion report: conversionId=" + conversionId + ", label=" + label
                + ", value=" + value + ", repeatable=" + isRepeatable + ")");
    }
}
