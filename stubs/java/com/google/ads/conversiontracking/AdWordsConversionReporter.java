/* Stand-in for the AdWords conversion tracking SDK (AdWordsConversionReporter: labelled conversion report): logs each report; no service here. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class AdWordsConversionReporter {
    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        Log.i("AdWords", "AdWordsConversionReporter.reportWithConversionId(conversionId=" + conversionId + ", label=" + label
                + ", value=" + value + ", repeatable=" + isRepeatable + ")");
    }
}
