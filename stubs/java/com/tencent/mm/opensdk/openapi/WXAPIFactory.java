/* Stand-in for the WeChat Open SDK factory (WXAPIFactory): makes the IWXAPI stand-in. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is only logged; no signature check is made.
        return new WXApiStandIn(context, appId, checkSignature);
    }
}
