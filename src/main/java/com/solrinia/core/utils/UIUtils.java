/*
 * Main-thread check, and dp-to-pixel conversion using the system display metrics.
 */
package com.solrinia.core.utils;

import android.content.res.Resources;
import android.os.Looper;

public class UIUtils {

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Uses the system display metrics, so it works in static initialisers.
     */
    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 3dp at density 1.5
        // gives 4.5 + 0.5, which is 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
