// Stand-in for UMeng analytics' com.umeng.analytics.AnalyticsConfig: holds the app key that
// MobclickAgent reports under.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    static String sAppkey;

    public static void setAppkey(Context context, String appkey) {
        sAppkey = appkey;
    }
}
