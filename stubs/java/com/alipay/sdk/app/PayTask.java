/* Stand-in for the Alipay SDK (PayTask): no Alipay service here, so every payment answers unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "Alipay";

    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
        Log.i(TAG, "PayTask(" + activity + ")");
    }

    /** Test only: the answer of the next payV2 call (used once). */
    public static synchronized void setNextResultForTest(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<String, String>(result);
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> result = nextResult;
        nextResult = null;
        return result;
    }

    /** Blocking, as the real call is; the callers run it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = takeNextResult();
        // With no test result set, payV2 returns this fixed map and shows nothing. The Alipay
        // SDK's payV2 runs an actual payment.
        if (result == null) {
            result = new HashMap<String, String>();
            result.put("resultStatus", "4000");
            result.put("memo", "no Alipay service here");
            result.put("result", "");
        }
        Log.i(TAG, "payV2(" + orderInfo + ", " + showLoading + ") -> " + result);
        return result;
    }
}
