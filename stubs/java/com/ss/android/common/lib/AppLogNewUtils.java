/* Stand-in for the TeaAgent (AppLog) SDK event reporter: logs each event with its parameters; no service here. */
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public final class AppLogNewUtils {
    private AppLogNewUtils() {
    }

    public static void onEventV3(String event, JSONObject params) {
        // Only logs; the real call uploads the event.
        Log.i("TeaAgent", "onEventV3(" + event + ", " + params + ")");
    }
}
