/* Stand-in for the WeChat Open SDK request base (BaseReq): a request handed to the WeChat app by intent. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    /** Each public String field of a request travels as the extra EXTRA_FIELD_PREFIX + field name. */
    public static final String EXTRA_FIELD_PREFIX = "wx_req_";

    private final int type;

    protected BaseReq(int type) {
        this.type = type;
    }

    /** One of BaseResp.TYPE_*: the command the request asks WeChat for. */
    public int getType() {
        return type;
    }
}
