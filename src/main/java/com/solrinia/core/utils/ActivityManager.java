/*
 * Keeps process-wide activity state from lifecycle callbacks: a weak reference to the activity
 * most recently started or resumed, and a count of started activities. The singleton is created
 * lazily. The callbacks write the two fields, and getCurrentActivity and isActivityOnForeground
 * read them.
 */
package com.solrinia.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the app's activities through the lifecycle callbacks that BaseInfoManager.init
 * registers.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityManager sInstance;

    /**
     * Weak, so a destroyed activity can be collected even if the destroy callback never cleared
     * this reference.
     */
    private WeakReference<Activity> mCurrentActivity;

    // activities started and not yet stopped
    private int mStartedCount;

    /**
     * Synchronized, so two first callers cannot create two instances.
     */
    public static synchronized ActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    private ActivityManager() {
    }

    /**
     * The resumed (or last started) activity; null if none or it is finishing.
     */
    public Activity getCurrentActivity() {
        Activity activity = mCurrentActivity != null ? mCurrentActivity.get() : null;
        // A finishing activity is hidden from callers even before it is destroyed.
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    public boolean isActivityOnForeground() {
        // During a switch, the new activity starts before the old one stops, so the count goes 1,
        // 2, 1 and the app does not look backgrounded.
        return mStartedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // Set on start as well as on resume, so an activity that is started but not yet resumed is
        // already current.
        mCurrentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mCurrentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one; destroying an older
        // activity leaves the reference alone.
        if (mCurrentActivity != null && mCurrentActivity.get() == activity) {
            mCurrentActivity = null;
        }
    }
}
