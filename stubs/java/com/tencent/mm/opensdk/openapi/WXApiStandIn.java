/*
 * Stand-in for the WeChat Open SDK's IWXAPI implementation: the WeChat app counts as installed only
 * when the package com.tencent.mm is; requests go to it by intent, its answers are read from intents.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

class WXApiStandIn implements IWXAPI {
    private static final String TAG = "WeChat";
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of the intent that hands a request to the WeChat app. */
    static final String ACTION_SEND_REQ = "com.tencent.mm.opensdk.SEND_REQ";

    private Context context;
    private final String appId;
    private String registeredAppId;

    WXApiStandIn(Context context, String appId, boolean checkSignature) {
        this.context = context;
        this.appId = appId;
        Log.i(TAG, "createWXAPI(" + appId + ", " + checkSignature + ")");
    }

    private boolean installed() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean registerApp(String id) {
        boolean ok = installed();
        Log.i(TAG, "registerApp(" + id + ") -> " + ok);
        if (ok) {
            registeredAppId = id;
        }
        return ok;
    }

    @Override
    public void unregisterApp() {
        Log.i(TAG, "unregisterApp()");
        registeredAppId = null;
    }

    @Override
    public boolean isWXAppInstalled() {
        boolean ok = installed();
        Log.i(TAG, "isWXAppInstalled() -> " + ok);
        return ok;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Only checks that the package is installed; the real SDK also checks that the installed
        // WeChat version supports the API.
        boolean ok = installed();
        Log.i(TAG, "isWXAppSupportAPI() -> " + ok);
        return ok;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent(ACTION_SEND_REQ).setPackage(WECHAT_PACKAGE);
        intent.putExtra(BaseResp.EXTRA_TYPE, req.getType());
        intent.putExtra(BaseResp.EXTRA_APP_ID, registeredAppId != null ? registeredAppId : appId);
        StringBuilder fields = new StringBuilder();
        // The request is not validated first, and every public String field is sent as it is; the
        // real SDK checks the request's arguments and refuses an invalid one.
        for (Field f : req.getClass().getFields()) {
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                try {
                    String value = (String) f.get(req);
                    intent.putExtra(BaseReq.EXTRA_FIELD_PREFIX + f.getName(), value);
                    fields.append(fields.length() == 0 ? "" : ", ").append(f.getName()).append('=').append(value);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "field " + f.getName() + " not readable", e);
                }
            }
        }
        Log.i(TAG, "sendReq(" + req.getClass().getSimpleName() + " type=" + req.getType() + " {" + fields + "})");
        if (!installed()) {
            Log.w(TAG, "sendReq: " + WECHAT_PACKAGE + " is not installed");
            return false;
        }
        intent.putExtra(BaseResp.EXTRA_CALLER_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "sendReq: " + WECHAT_PACKAGE + " takes no requests", e);
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(BaseResp.EXTRA_TYPE)) {
            Log.i(TAG, "handleIntent(" + intent + ") -> false (no WeChat response)");
            return false;
        }
        int type = intent.getIntExtra(BaseResp.EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == BaseResp.TYPE_SEND_AUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(BaseResp.EXTRA_AUTH_CODE);
            auth.state = intent.getStringExtra(BaseResp.EXTRA_AUTH_STATE);
            resp = auth;
        } else if (type == BaseResp.TYPE_PAY) {
            PayResp pay = new PayResp();
            pay.extData = intent.getStringExtra(BaseResp.EXTRA_PAY_EXT_DATA);
            resp = pay;
        } else {
            resp = new BaseResp(type) {
            };
        }
        resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        Log.i(TAG, "handleIntent(" + resp + ")");
        // Only onResp is ever called; the real SDK also passes requests from WeChat to onReq.
        handler.onResp(resp);
        return true;
    }

    @Override
    public void detach() {
        Log.i(TAG, "detach()");
        registeredAppId = null;
        context = null;
    }
}
