/* Stand-in for the AdWords conversion tracking SDK (IAPConversionReporter: in-app purchase report): logs each report; no service here. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class IAPConversionReporter {
    private IAPConversionReporter() {
    }

    public static void reportWithProductId(Context context, String productId, String revenue, boolean isRepeatable) {
        Log.i("AdWords", "IAPConversionReporter.reportWithProductId(productId=" + productId + ", revenue=" + revenue
                + ", repeatable=" + isRepeatable + ")");
    }
}
