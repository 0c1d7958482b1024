/*
 * Signs a user in through the Tencent QQ SDK, turns the result into an Oauth profile, and starts
 * QQ shares. oauth starts a login whose answer reaches loginListener, either directly or through
 * onActivityResult, which the host must forward. parseToken stores the token and openid on the
 * shared Tencent instance. getUserInfo then asks for the profile, and userInfoListener hands it to
 * parseUserInfo, which reports success. Login errors, cancels and bad tokens end in oauthFailed.
 */
package com.solrinia.authlogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.solrinia.authlogin.utils.Consts;
import com.solrinia.authlogin.utils.LogUtil;

import org.json.JSONObject;

public class QQHelper extends OauthHelper {
    private static final String TAG = "QQHelper";

    private UserInfo mInfo;

    private final String APP_KEY = "YOUR_QQ_APP_ID";

    private IUiListener loginListener;

    private Tencent mTencent;
    private Activity mActivity = null;

    /**
     * Sent as req_type in every share request; nothing here changes it, so each share uses 1.
     */
    private int shareType = 1;

    /**
     * Receives the profile request made in getUserInfo; an error still yields a placeholder
     * profile through parseUserInfo(null), while a cancel reports nothing.
     */
    IUiListener userInfoListener;

    // A share's answer is no sign-in, so it must not reach the login listener.
    private final IUiListener shareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    };

    public QQHelper(Activity activity) {
        loginListener = new IUiListener() {
            @Override
            public void onError(UiError error) {// 请求错误
                oauthFailed("qq", error);
                LogUtil.d(TAG, "onComplete()  UiError " + error.errorCode
                        + " errorMessage=" + error.errorMessage + " errorDetail="
                        + error.errorDetail);
            }

            @Override
            public void onCancel() {// 响应取消
                oauthFailed("qq", null);
            }

            @Override
            public void onComplete(Object response) {
                LogUtil.d(TAG, "onComplete()  response is " + response);
                // A response that is not a JSONObject fails the cast; the exception is only
                // printed, so no failure reaches the caller.
                try {
                    JSONObject json = (JSONObject) response;

                    parseToken(json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        this.mActivity = activity;

        // Created once per helper; oauth, onActivityResult, parseToken and parseUserInfo all use
        // the token state kept on this instance.
        this.mTencent = Tencent.createInstance(APP_KEY, mActivity);

        this.mSharedMethod = Consts.SharedMethod.QQ_SPACE;
        userInfoListener = new IUiListener() {

            @Override
            public void onError(UiError error) {
                parseUserInfo(null);
            }

            @Override
            public void onComplete(Object response) {
                LogUtil.e(TAG, "response:" + response.toString());
                try {
                    JSONObject json = (JSONObject) response;

                    parseUserInfo(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        };
    }

    @Override
    public void oauth() {
        if (mTencent == null) {
            oauthFailed("qq", null);
        } else {
            LogUtil.d(TAG, "oauth!!!!!!!!!!!!");

            try {
                // Ending any earlier session first means a stored token is not reused for the new
                // login.
                mTencent.logout(mActivity);
                mTencent.login(mActivity, "all", loginListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // Only this exact pair of request and result codes goes through handleResultData; any
            // other pair falls through to onActivityResultData below.
            if (requestCode == 10100) {
                if (resultCode == 10101) {
                    Tencent.handleResultData(data, loginListener);
                    return;
                }
            }

            // Every other result reaches this call; a share's goes to the share listener.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    requestCode == Tencent.REQUEST_QQ_SHARE ? shareListener : loginListener);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("SdCardPath")
    public void shareToQQSpace(String title, String desc, String targetURL,
            String imageURL, String taskId, String score) {
        try {
            Bundle params = new Bundle();
            params.putInt("req_type", shareType);

            params.putString("targetUrl", targetURL);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("imageUrl", imageURL);

            // The report below runs right after the share is started, not when shareListener hears
            // back, so it does not depend on the share's outcome.
            mTencent.shareToQQ(mActivity, params, shareListener);

            // A null taskId throws here and is caught below, which skips the report.
            if (!taskId.isEmpty()) {
                msgToWebServerShare(taskId, score);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseToken(JSONObject json) {
        try {
            String token = json.getString("access_token");
            String expires = json.getString("expires_in");
            String openId = json.getString("openid");

            // The stored token and openid make the session valid, which getUserInfo checks before
            // asking for the profile; a missing key throws earlier and ends in oauthFailed.
            mTencent.setAccessToken(token, expires);
            mTencent.setOpenId(openId);
            getUserInfo();
            LogUtil.d(TAG, "parseToken()\t" + json);
        } catch (Exception e) {
            e.printStackTrace();
            oauthFailed("qq", null);
        }
    }

    private void getUserInfo() {
        // With no valid session no request is made, so neither success nor failure is reported
        // from here.
        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(mActivity, mTencent.getQQToken());
            mInfo.getUserInfo(userInfoListener);
        }
    }

    private void parseUserInfo(JSONObject json_user) {
        // The token is the one parseToken stored on mTencent.
        Oauth oauth = new Oauth("qq", mTencent.getAccessToken());
        if (json_user != null) {
            try {
                oauth.setNickName(json_user.getString("nickname"));
                oauth.setHeaderPath(json_user.getString("figureurl_qq_1"));
                // Only the exact value 男 maps to male; every other value maps to female. If any
                // key is missing, the fields set before it stay and the rest are left unset.
                oauth.setSex("男".equals(json_user.getString("gender")) ? "male" : "female");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            oauth.setNickName("QQ用户");
            oauth.setHeaderPath("");
            oauth.setSex("male");
        }

        // Nothing at all is reported when the profile fails isValid.
        if (oauth.isValid()) {
            oauthSucceed(oauth);
        }
    }
}
