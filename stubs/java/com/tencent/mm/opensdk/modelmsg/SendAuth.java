/* Stand-in for the WeChat Open SDK sign-in messages (SendAuth.Req / SendAuth.Resp). */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        public Req() {
            super(BaseResp.TYPE_SEND_AUTH);
        }
    }

    public static class Resp extends BaseResp {
        /** Authorization code WeChat gives back on success. */
        public String code;
        /** The request's state, echoed back. */
        public String state;

        public Resp() {
            super(TYPE_SEND_AUTH);
        }

        @Override
        public String toString() {
            return "SendAuth.Resp{errCode=" + errCode + ", code=" + code + ", state=" + state + "}";
        }
    }
}
