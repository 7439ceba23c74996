/* Stand-in for the TeaAgent (AppLog) SDK config: holds the values TeaConfigBuilder was given. */
package com.ss.android.common.applog;

import android.content.Context;

public final class TeaConfig {
    final Context context;
    final int aid;
    final String appName;
    final String channel;

    TeaConfig(Context context, int aid, String appName, String channel) {
        this.context = context;
        this.aid = aid;
        this.appName = appName;
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "TeaConfig{aid=" + aid + ", appName=" + appName + ", channel=" + channel + "}";
    }
}
