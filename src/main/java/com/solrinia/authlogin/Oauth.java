/*
 * Carries one sign-in result from a provider helper to its listener: type and token are fixed at
 * construction, while uid, union_id and the profile fields are filled in afterwards by the helper
 * that has them, as WBHelper does when it sets uid from the Weibo reply.
 */
package com.solrinia.authlogin;

import android.text.TextUtils;

/**
 * The result of a sign-in: the provider ("qq", "wechat" or "weibo"), its token, and what the
 * provider tells about the user.
 */
public class Oauth {
    private final String type;
    private final String token;
    private String uid;
    private String union_id;
    private String nickName;
    private String headerPath;
    private String sex;

    public Oauth(String type, String token) {
        this.type = type;
        this.token = token;
    }

    /**
     * Both must be non-empty, so a null or "" token from a failed reply makes the result invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(token);
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnion_id() {
        return union_id;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeaderPath(String headerPath) {
        this.headerPath = headerPath;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
