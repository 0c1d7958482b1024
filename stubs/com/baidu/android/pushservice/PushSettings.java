// Stand-in for the Baidu push SDK's com.baidu.android.pushservice.PushSettings: turns the push
// service's log on or off.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    static boolean sDebug;

    public static void enableDebugMode(Context context, boolean debug) {
        sDebug = debug;
    }
}
