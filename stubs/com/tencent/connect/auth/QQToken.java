// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the app id and the session
// (openid, access token and its expiry) that a Tencent instance holds.
package com.tencent.connect.auth;

public class QQToken {
    private final String mAppId;
    private String mOpenId;
    private String mAccessToken;
    private long mExpiresAt;

    public QQToken(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** expiresIn is the token's lifetime in seconds, as QQ's answer gives it. */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpiresAt = token == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpiresAt;
    }
}
