// Stand-in for the QQ SDK's com.tencent.tauth.Tencent. login and shareToQQ open the QQ app's screen
// for a result; the answer comes back through the caller's onActivityResult to onActivityResultData:
// RESULT_OK is the user's approval, anything else a cancel. An approved login answers with the
// session QQ keeps for the device's account: the openid for this app id, an access token (random,
// and the same again while it is valid) and its remaining lifetime.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_AGENT = "com.tencent.open.agent.AgentActivity";
    // 90 days, in seconds
    private static final String TOKEN_LIFETIME = "7776000";

    // The app id of the login last opened, which QQ's answer is for
    private static String sLoginAppId;
    // The session QQ keeps for the device's account while it is valid
    private static String sSessionToken;
    private static long sSessionExpiresAt;

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Always opens the QQ app's agent activity, and listener goes unused. The QQ SDK falls back to
     * a web login when QQ is absent, while here startActivityForResult throws
     * ActivityNotFoundException.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        sLoginAppId = mToken.getAppId();
        Intent intent = new Intent().setClassName(QQ_PACKAGE, QQ_AGENT);
        intent.putExtra("client_id", mToken.getAppId());
        intent.putExtra("scope", scope);
        intent.putExtra("pkg_name", activity.getPackageName());
        activity.startActivityForResult(intent, REQUEST_LOGIN);
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent().setClassName(QQ_PACKAGE, QQ_AGENT);
        intent.putExtra("client_id", mToken.getAppId());
        intent.putExtras(params);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    /** Returns false for a result that is not QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (requestCode == REQUEST_LOGIN) {
            handleResultData(data, listener);
        } else {
            answer(listener, "ret", 0);
        }
        return true;
    }

    /** Turns QQ's approval of the last login into the session the listener receives. */
    public static void handleResultData(Intent data, IUiListener listener) {
        // data is ignored, unlike the QQ SDK, which reads QQ's reply from it. The openid is the
        // MD5 hex of the last login's app id.
        String openId = md5(sLoginAppId);
        if (System.currentTimeMillis() >= sSessionExpiresAt) {
            sSessionToken = String.format("%032X", new BigInteger(128, new SecureRandom()));
            sSessionExpiresAt = System.currentTimeMillis() + Long.parseLong(TOKEN_LIFETIME) * 1000;
        }
        String expiresIn = String.valueOf((sSessionExpiresAt - System.currentTimeMillis()) / 1000);
        answer(listener, "ret", 0, "openid", openId, "access_token", sSessionToken, "expires_in", expiresIn);
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    private static void answer(IUiListener listener, Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
            listener.onComplete(json);
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
