/* Stand-in for the AdWords conversion tracking SDK (obfuscated c: report with custom values): logs each report; no service here. */
package com.google.a.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class c {
    private c() {
    }

    public static void a(Context context, String conversionId, Map<String, Object> values) {
        Log.i("AdWords", "c.a(custom values report: conversionId=" + conversionId + ", values=" + values + ")");
    }
}
