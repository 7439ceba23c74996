/* Stand-in for the WeChat Open SDK pay request (PayReq): its fields travel to the WeChat app as intent extras. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    public PayReq() {
        super(BaseResp.TYPE_PAY);
    }
}
