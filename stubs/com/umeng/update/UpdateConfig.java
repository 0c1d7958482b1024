// Stand-in for UMeng update's com.umeng.update.UpdateConfig: turns the update check's log on or off.
package com.umeng.update;

public class UpdateConfig {
    static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
