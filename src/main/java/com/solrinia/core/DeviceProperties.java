/*
 * Reads the package's version name once, on the first getInstance call. It uses the context from
 * BaseInfoManager, which must already be initialised by then.
 */
package com.solrinia.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed package, read once.
 */
public class DeviceProperties {

    private static DeviceProperties sInstance;

    /**
     * Stays null when the package lookup fails; since the instance is cached, later calls never
     * retry.
     */
    public String versionName;

    public static synchronized DeviceProperties getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceProperties();
        }
        return sInstance;
    }

    private DeviceProperties() {
        Context context = BaseInfoManager.getInstance().getContext();
        try {
            // Flag 0 asks only for the basic PackageInfo.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
