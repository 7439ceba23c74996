/* Stand-in for the AdWords conversion tracking SDK (obfuscated f: in-app purchase report): logs each report; no service here. */
package com.google.a.a;

import android.content.Context;
import android.util.Log;

public final class f {
    private f() {
    }

    public static void a(Context context, String productId, String revenue, boolean isRepeatable) {
        Log.i("AdWords", "f.a(purchase report: productId=" + productId + ", revenue=" + revenue
                + ", repeatable=" + isRepeatable + ")");
    }
}
