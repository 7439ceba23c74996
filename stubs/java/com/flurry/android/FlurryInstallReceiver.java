/* Stand-in for the Flurry analytics SDK install receiver: logs the install referrer the intent carries. */
package com.flurry.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FlurryInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("Flurry", "onReceive(" + intent + ", referrer=" + referrer + ")");
    }
}
