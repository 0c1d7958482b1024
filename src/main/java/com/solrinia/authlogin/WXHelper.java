/*
 * Starts WeChat sign-in and sharing through the IWXAPI created for APP_ID, and turns the SendAuth
 * answer that WeChat sends back into an Oauth or a failure. The request leaves through
 * api.sendReq. The answer arrives only later, when the screen passes it to WXonOauthSuccess.
 */
package com.solrinia.authlogin;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solrinia.authlogin.utils.LogUtil;

/**
 * Sign-in and sharing through WeChat. WeChat answers through the app's wxapi.WXEntryActivity,
 * which posts the BaseResp on EventBus; the screen hands it to WXonOauthSuccess.
 */
public class WXHelper extends OauthHelper {
    private static final String TAG = "WXHelper";

    public static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    public WXHelper(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, APP_ID);
    }

    @Override
    public void oauth() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile, not only for the login.
        req.scope = "snsapi_userinfo";
        // A request that can't be sent is reported at once with a null error, since no answer will
        // come back for it.
        if (!api.sendReq(req)) {
            oauthFailed("wechat", null);
        }
    }

    /** flag 0 shares to a chat, 1 to the timeline. */
    @Override
    public void Share(WXMediaMessage msg, int flag) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // Any flag other than 1, not only 0, goes to a chat.
        req.scene = flag == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        LogUtil.d(TAG, "Share scene=" + req.scene + " sent=" + api.sendReq(req));
    }

    /** Share answers arrive here too and are left to the share dialog. */
    @Override
    public void WXonOauthSuccess(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The token here is the authorisation code from SendAuth.Resp, not an access token.
            // Any errCode other than ERR_OK, such as a cancel, fails with the whole response as
            // the error.
            oauthSucceed(new Oauth("wechat", ((SendAuth.Resp) resp).code));
        } else {
            oauthFailed("wechat", resp);
        }
    }
}
