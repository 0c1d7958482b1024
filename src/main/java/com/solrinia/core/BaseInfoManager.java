/*
 * A process-wide holder, set up once by init from the Application. The rest of the code reads it
 * for the application context, a main-thread Handler and the current session string.
 */
package com.solrinia.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrinia.core.utils.ActivityManager;

/**
 * Holds the application context, a handler on the main thread and the session sent with every
 * request.
 */
public class BaseInfoManager {

    private static BaseInfoManager sInstance;

    /**
     * Bound to the main looper, so it posts to the main thread whichever thread first builds the
     * singleton.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    // written and read on pool threads
    private volatile String mSession;

    /**
     * Must run first in Application.onCreate. Also registers ActivityManager for the activity
     * lifecycle.
     */
    public static void init(Application app) {
        // Until this runs, getContext returns null, and code that reads the context, such as
        // DeviceProperties or PreferenceFile, fails.
        getInstance().mContext = app.getApplicationContext();
        app.registerActivityLifecycleCallbacks(ActivityManager.getInstance());
    }

    public static synchronized BaseInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new BaseInfoManager();
        }
        return sInstance;
    }

    private BaseInfoManager() {
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    /**
     * The value of the Authorization header, e.g. "Bearer <token>"; null when there is none.
     */
    public String getSession() {
        return mSession;
    }

    public void setSession(String session) {
        // Passing null clears the session, so getSession returns null until it is set again.
        mSession = session;
    }
}
