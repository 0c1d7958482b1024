/*
 * Both log methods check the flag first, so nothing is formatted while it is off. format returns
 * the pattern unchanged when String.format rejects it.
 */
package com.solrinia.core.utils;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Logs only while debugging is on (ApplicationConfig's "debug"). The message is a
 * String.format pattern only when arguments are given, so a URL with '%' can be logged as is.
 */
public class LogUtils {

    /**
     * Volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String fmt, Object... args) {
        if (sDebug) {
            Log.d(tag, format(fmt, args));
        }
    }

    public static void e(String tag, String msg, Object... args) {
        if (sDebug) {
            Log.e(tag, format(msg, args));
        }
    }

    private static String format(String fmt, Object... args) {
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            return fmt;
        }
    }
}
