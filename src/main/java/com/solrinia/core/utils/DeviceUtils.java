/*
 * Reads the screen density from the system resources, which need no Context.
 */
package com.solrinia.core.utils;

import android.content.res.Resources;

public class DeviceUtils {

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
