/*
 * Runs WeChat in-app payments for the store and sends their results back to native code.
 * initialize builds the shared static IWXAPI from the WXAppID resource, and it must run before
 * purchase, handleNewIntent or destroy, which all use that object. purchase turns the server's
 * prepay JSON into a PayReq, adds an extData JSON that carries the caller's id, and sends the
 * request. When WeChat returns, the activity hands the intent to handleNewIntent. It maps the pay
 * result code and calls native handlePurchaseResult with the id read back from extData.
 */
package com.minelor.store.billing.wechat;

import android.app.Activity;
import android.content.Intent;

import com.minelor.store.PFPay;
import com.minelor.engine.utils.system.DebugUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatIabService {
    private static final String TAG = "WechatIabService";
    private static String appId;
    private static IWXAPI wxApi;
    /**
     * These codes, not the SDK's own error codes, are what handlePurchaseResult receives.
     */
    private static int ERROR_NO_ERROR = 0;
    private static int ERROR_UNKNOWN = -1;
    private static int ERROR_USER_CANCEL = 10;


    public static void initialize() {
        appId = PFPay.getStringResourceOfApp("WXAppID");

        wxApi = WXAPIFactory.createWXAPI(PFPay.getAppContext(), appId, true);
        // A registration failure is only logged, and wxApi is still kept and used afterwards.
        if (!wxApi.registerApp(appId) ) {
            DebugUtil.LogWarn(TAG, "wechat register app failed!");
        }

    }

    public static void destroy() {
        wxApi.unregisterApp();
        wxApi.detach();
    }

    //检测是否安装微信
    public static boolean checkAvailableOnThisDevice(){
        // Builds a separate, unregistered API object, so the check works even before initialize
        // has run.
        String appid = PFPay.getStringResourceOfApp("WXAppID");
        IWXAPI api = WXAPIFactory.createWXAPI(PFPay.getAppContext(), appid, false);
        if(api.isWXAppInstalled() && api.isWXAppSupportAPI()){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns handleIntent's answer on whether the intent was WeChat's, or false when a
     * NullPointerException is thrown, for example when initialize never ran and wxApi is null.
     */
    public static boolean handleNewIntent(final Activity activity, Intent intent) {
        try {
            return wxApi.handleIntent(intent, new IWXAPIEventHandler() {
                @Override
                public void onReq(BaseReq baseReq) {
                    //do nothing
                }

                @Override
                public void onResp(BaseResp baseResp) {
                    // type 5: pay response
                    if (baseResp.getType() == 5 && baseResp instanceof PayResp) {
                        PayResp payResp = (PayResp) baseResp;
                        // Mapping: ERR_OK gives 0, ERR_USER_CANCEL gives 10, and any other SDK
                        // code gives -1.
                        int errCode = ERROR_NO_ERROR;
                        if(payResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                            errCode = ERROR_USER_CANCEL;
                        } else if(payResp.errCode != BaseResp.ErrCode.ERR_OK) {
                            errCode = ERROR_UNKNOWN;
                        }
                        // The request id comes from the extData that purchase attached, and is an
                        // empty string if extData can't be parsed.
                        handlePurchaseResult(errCode, getRequestId(payResp.extData), payResp.extData);
                        // Only pay responses close the activity; other responses leave it open.
                        activity.finish();
                    }
                }
            });
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * prepay_info must be JSON with mch_id, prepay_id, nonce_str, timestamp and sign. If any of
     * these is missing, nothing is sent and the method returns false.
     */
    public static boolean purchase(String pf_uid, String prepay_info) {
        PayReq payReq = new PayReq();
        if(!fillPayReq(payReq, prepay_info)) {
            DebugUtil.LogErr(TAG, "prepay info of wechat pay is invalid!");
            return false;
        }
        payReq.appId = appId;
        payReq.packageValue = "Sign=WXPay";
        // Must come after fillPayReq, because genExtData reads partnerId, which fillPayReq sets
        // from mch_id.
        payReq.extData = genExtData(payReq, pf_uid);
        wxApi.sendReq(payReq);
        return true;
    }

    private static String genExtData(PayReq pay_req, String pf_uid) {
        JSONObject json = new JSONObject();
        try {
            json.put("request_id", pf_uid);
            json.put("mch_id", pay_req.partnerId);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns "" when ext_data is not a JSON object or has no request_id key.
     */
    private static String getRequestId(String ext_data) {
        String ret = "";
        try {
            JSONObject json = new JSONObject(ext_data);
            ret = json.getString("request_id");
        }
        catch (JSONException e) {
        }
        return ret;
    }

    private static boolean fillPayReq(PayReq pay_req, String prepay_info) {
        try {
            JSONObject json = new JSONObject(prepay_info);
            pay_req.partnerId = json.getString("mch_id");
            pay_req.prepayId = json.getString("prepay_id");
            pay_req.nonceStr = json.getString("nonce_str");
            pay_req.timeStamp = json.getString("timestamp");
            pay_req.sign = json.getString("sign");
        }
        catch (JSONException e) {
            return false;
        }
        return true;
    }

    private static native void handlePurchaseResult(int errCode, String pf_uid, String ext_data);
}
