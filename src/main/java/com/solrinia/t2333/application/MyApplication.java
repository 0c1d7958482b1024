/*
 * Process-wide startup: keeps the application context in a static field, then initializes image
 * loading, base info, the config file, locally stored user data, media and analytics in that
 * order.
 */
package com.solrinia.t2333.application;

import android.app.Application;
import android.content.Context;

import com.solrinia.core.ApplicationConfig;
import com.solrinia.core.BaseInfoManager;
import com.solrinia.t2333.frescoUtil.FrescoUtil;
import com.solrinia.t2333.manager.UserManager;
import com.solrinia.t2333.utils.Constants;
import com.solrinia.t2333.utils.MediaUtil;
import com.solrinia.t2333.utils.UMengUtils;

public class MyApplication extends Application {

    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run first: getAppContext returns null until this assignment, and FrescoUtil
        // and UMengUtils below are passed its result.
        mAppContext = getApplicationContext();

        FrescoUtil.init(getAppContext());
        BaseInfoManager.init(this);
        ApplicationConfig config = ApplicationConfig.getInstance();
        config.loadConfigFromFile(Constants.CONFIG_PATH);

        UserManager.getInstance().initFromLocalData();
        MediaUtil.init();

        UMengUtils.init(getAppContext());
    }

    public final static Context getAppContext() {
        return mAppContext;
    }

}
