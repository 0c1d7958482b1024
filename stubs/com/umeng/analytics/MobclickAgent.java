// Stand-in for UMeng analytics' com.umeng.analytics.MobclickAgent. There is no analytics server:
// events and page durations go to the log when debug mode is on.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static boolean sDebug;
    private static boolean sActivityDurationTrack = true;
    private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** With tracking off, onResume/onPause record no page; pages come from onPageStart/onPageEnd. */
    public static void openActivityDurationTrack(boolean track) {
        sActivityDurationTrack = track;
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onPageStart(String page) {
        sPageStarts.put(page, SystemClock.elapsedRealtime());
    }

    public static void onPageEnd(String page) {
        Long start = sPageStarts.remove(page);
        if (start != null) {
            log("page " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onResume(Context context) {
        // With tracking off nothing happens here. UMeng's onResume still starts a session and only
        // skips the activity page.
        if (sActivityDurationTrack) {
            onPageStart(context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (sActivityDurationTrack) {
            onPageEnd(context.getClass().getName());
        }
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, "[" + AnalyticsConfig.sAppkey + "] " + msg);
        }
    }
}
