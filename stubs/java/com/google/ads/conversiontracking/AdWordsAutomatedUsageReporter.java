/* Stand-in for the AdWords conversion tracking SDK (AdWordsAutomatedUsageReporter: app usage reporting): logs each call; no service here. */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class AdWordsAutomatedUsageReporter {
    private AdWordsAutomatedUsageReporter() {
    }

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.i("AdWords", "AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(conversionId=" + conversionId + ")");
    }
}
