/*
 * Holds the share-target enum and a check for whether a package is installed.
 */
package com.solrinia.authlogin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Consts {

    /** Where a share goes. */
    public enum SharedMethod {
        QQ_SPACE
    }

    /**
     * True when the package manager has info for packageName; NameNotFoundException, the only case
     * caught, means the package is not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
