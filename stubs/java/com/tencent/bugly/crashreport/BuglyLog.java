/* Stand-in for the Bugly crash report SDK custom log: records and logs its cache size. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public final class BuglyLog {
    private static int cacheSize;

    private BuglyLog() {
    }

    public static synchronized void setCache(int size) {
        // Stores the size; caches no log lines.
        cacheSize = size;
        Log.i("Bugly", "setCache(" + size + ")");
    }
}
