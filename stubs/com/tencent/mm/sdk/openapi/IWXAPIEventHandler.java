// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPIEventHandler: receives
// WeChat's answers that IWXAPI.handleIntent reads.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's handler also has onReq, absent here.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
