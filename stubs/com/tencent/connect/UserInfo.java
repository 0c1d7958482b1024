// Stand-in for the QQ SDK's com.tencent.connect.UserInfo: asks QQ for the signed-in user's profile.
// The profile is made from the session's openid; an invalid session gets an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!mToken.isSessionValid()) {
            listener.onError(new UiError(100016, "access token invalid", null));
            return;
        }
        // Built locally, unlike the QQ SDK, which fetches the profile from QQ's server. Gender and
        // avatar stay empty.
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("nickname", "qq_" + mToken.getOpenId().substring(0, 6).toLowerCase());
            json.put("gender", "");
            json.put("figureurl_qq_1", "");
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
