/* Stand-in for the AdWords conversion tracking SDK (AdWordsRemarketingReporter: report with custom values): logs each report; no service here. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AdWordsRemarketingReporter {
    private AdWordsRemarketingReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> values) {
        Log.i("AdWords", "AdWordsRemarketingReporter.reportWithConversionId(conversionId=" + conversionId + ", values=" + values + ")");
    }
}
