/*
 * init stores the DCIM path in a static, so later callers such as the camera capture read it
 * without asking Environment again; it must run first.
 */
package com.solrinia.t2333.utils;

import android.os.Environment;

public class MediaUtil {

    private static String sDCIMDir;

    /**
     * Finds the shared camera folder once, at start-up.
     */
    public static void init() {
        sDCIMDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    /**
     * The absolute path of the shared DCIM folder; null before init().
     */
    public static String getDCIMDir() {
        return sDCIMDir;
    }
}
