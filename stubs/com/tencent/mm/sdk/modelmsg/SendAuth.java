// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth: a sign-in request and
// WeChat's answer, which carries the authorisation code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    /**
     * Unlike WeChat's, this Req has no state field.
     */
    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
