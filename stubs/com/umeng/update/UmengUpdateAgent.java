// Stand-in for UMeng update's com.umeng.update.UmengUpdateAgent. There is no update server, so a
// check finds no newer version and shows nothing.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    private static String sAppkey;
    private static boolean sUpdateOnlyWifi = true;

    public static void setAppkey(String appkey) {
        sAppkey = appkey;
    }

    /**
     * Only appears in the log, whereas UMeng skips the check off Wi-Fi when it is true.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        if (UpdateConfig.sDebug) {
            Log.d(TAG, "[" + sAppkey + "] " + context.getPackageName() + ": no update (only wifi: "
                    + sUpdateOnlyWifi + ")");
        }
    }
}
