/*
 * Implements "press twice to exit" with one static timestamp. The first press records the time and
 * shows a hint toast, and a second press within the interval confirms.
 */
package com.solrinia.core.utils;

import android.os.SystemClock;

import com.solrinia.t2333.R;

public class ClickUtils {

    /**
     * The pairing window in ms.
     */
    private static final long DOUBLE_CLICK_EXIT_INTERVAL = 2000;

    // 0 = no click to pair with
    private static long sLastClickTime;

    /**
     * True for a second call within two seconds of the first; the first call toasts "press
     * again to exit" and returns false.
     */
    public static boolean checkDoubleClickExit() {
        long now = SystemClock.elapsedRealtime();
        // For example, a first press at 5000 and a second at 6500 returns true. A second press at
        // 7000 instead records 7000 and shows the toast again.
        if (sLastClickTime > 0 && now - sLastClickTime < DOUBLE_CLICK_EXIT_INTERVAL) {
            return true;
        }
        // Not reset on a true result, so presses within the window keep returning true until
        // clearLastClickTime sets the timestamp to 0.
        sLastClickTime = now;
        ToastUtils.showToast(R.string.press_to_exit);
        return false;
    }

    public static void clearLastClickTime() {
        sLastClickTime = 0;
    }
}
