/*
 * Wraps the analytics and update SDK. init picks the app key by the debug flag and configures both
 * agents; after that, onEvent records the event names defined below and checkUpdate asks for an
 * update check.
 */
package com.solrinia.t2333.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;
import com.solrinia.core.ApplicationConfig;

public class UMengUtils {
    private final static String APPKEY_ONLINE = "YOUR_UMENG_APPKEY";
    private final static String APPKEY_TEST = "YOUR_UMENG_APPKEY";

    /**
     * Event names passed to onEvent.
     */
    public final static String LOGIN_MOBILE = "login_sso_mobile";
    public final static String LOGIN_SSO_WX = "login_sso_wx";
    public final static String LOGIN_SSO_WEIBO = "login_sso_weibo";
    public final static String LOGIN_SSO_QQ = "login_sso_qq";
    public final static String REGISTER = "register";
    public final static String SHARE = "share";
    public final static String LOGOUT = "logout";

    public final static String LIKE = "like";
    public final static String LIKE_COMMENT = "like_comment";
    public final static String DISLIKE_COMMENT = "dislike_comment";
    public final static String COMMENT = "comment";
    public final static String CONTRIBUTION = "contribution";
    public final static String DISLIKE = "dislike";



    public final static String SHARE2MOMENTS = "share2moments";
    public final static String SHARE2FRIENDS = "share2friends";

    public static void init(Context context) {
        String appKey = APPKEY_ONLINE;

        // The debug flag from ApplicationConfig selects the test key and also turns on SDK debug
        // logging below.
        if (ApplicationConfig.getInstance().isDebug()) {
            appKey = APPKEY_TEST;
        }

        MobclickAgent.setDebugMode(ApplicationConfig.getInstance().isDebug());
        UpdateConfig.setDebug(ApplicationConfig.getInstance().isDebug());

        AnalyticsConfig.setAppkey(context, appKey);
        UmengUpdateAgent.setAppkey(appKey);
        // false lets update checks run on any connection, not only Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);

        // Turns off automatic per-activity duration tracking in the analytics agent.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    /**
     * Uses the app key that init sets, so call init beforehand.
     */
    public static void checkUpdate(Activity activity) {
        UmengUpdateAgent.update(activity);
    }


}
