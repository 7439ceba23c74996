/* Stand-in for the WeChat Open SDK response base (BaseResp): what WeChat sends back by intent, read by IWXAPI.handleIntent. */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    /** Commands; a request carries its own, the answer the same one. */
    public static final int TYPE_SEND_AUTH = 1;
    public static final int TYPE_PAY = 5;

    /** Intent extras of the request/answer exchange with the WeChat app. */
    public static final String EXTRA_TYPE = "wx_type";
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_CALLER_PACKAGE = "wx_caller_package";
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    public static final String EXTRA_AUTH_CODE = "wx_auth_code";
    public static final String EXTRA_AUTH_STATE = "wx_auth_state";
    public static final String EXTRA_PAY_EXT_DATA = "wx_pay_ext_data";

    /**
     * Only three codes here; the real SDK also defines others, such as ERR_SENT_FAILED and
     * ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    private final int type;

    protected BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BaseResp{type=" + type + ", errCode=" + errCode + "}";
    }
}
