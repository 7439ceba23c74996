/* Stand-in for the WeChat Open SDK pay answer (PayResp), read from WeChat's intent to WXPayEntryActivity. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    /** The request's extData, echoed back. */
    public String extData;

    public PayResp() {
        super(TYPE_PAY);
    }

    @Override
    public String toString() {
        return "PayResp{errCode=" + errCode + ", extData=" + extData + "}";
    }
}
