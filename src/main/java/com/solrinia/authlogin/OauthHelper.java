/*
 * Base for provider sign-in helpers. A subclass implements oauth() to start its provider's flow
 * and overrides whichever result hook its provider answers through. It reports the outcome with
 * oauthSucceed or oauthFailed, which forward to the single registered listener. The hooks and
 * Share do nothing here, so a screen can forward every result to any helper.
 */
package com.solrinia.authlogin;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.solrinia.authlogin.utils.Consts;
import com.solrinia.authlogin.utils.LogUtil;

/**
 * A sign-in through one provider. oauth() starts it; the result reaches the listener set with
 * setOauthListener. The provider's answer comes back through onActivityResult (QQ, Weibo) or, for
 * WeChat, as a BaseResp passed to WXonOauthSuccess.
 */
public abstract class OauthHelper {
    private static final String TAG = "OauthHelper";

    public interface onOauthListener {
        void onOauthSucceed(Oauth oauth);

        /**
         * error is whatever the helper had at hand: an exception, a provider response, a string or
         * null.
         */
        void onOauthFailed(String provider, Object error);
    }

    protected Consts.SharedMethod mSharedMethod;

    /**
     * Only one listener is kept, so setting another replaces it; with none set, results are
     * dropped.
     */
    private onOauthListener mListener;

    public void setOauthListener(onOauthListener listener) {
        mListener = listener;
    }

    public abstract void oauth();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void WXonOauthSuccess(BaseResp resp) {
    }

    public void Share(WXMediaMessage msg, int flag) {
    }

    protected void oauthSucceed(Oauth oauth) {
        if (mListener != null) {
            mListener.onOauthSucceed(oauth);
        }
    }

    protected void oauthFailed(String provider, Object error) {
        if (mListener != null) {
            mListener.onOauthFailed(provider, error);
        }
    }

    /** The backend has no share-reporting call, so a share is only logged. */
    protected void msgToWebServerShare(String taskId, String score) {
        LogUtil.d(TAG, "share " + mSharedMethod + " taskId=" + taskId + " score=" + score);
    }
}
