/*
 * A single process-wide configuration that starts with empty strings and debug off, and is filled
 * by loadConfigFromFile from a properties file. Each URL value is trimmed and stripped of trailing
 * slashes, and the push key is trimmed. The debug flag is parsed and passed on to LogUtils. The
 * getters return whatever the last load left, so callers that read before any load see the empty
 * defaults.
 */
package com.solrinia.core;

import com.solrinia.core.utils.LogUtils;
import com.solrinia.core.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server addresses and keys. Nothing is built in: they come from a java.util.Properties file with
 * the keys host_api, https_host_api, host_web_url, baidu_push_key and debug (true/false).
 * Base URLs are kept without a trailing '/', because callers append "/segment".
 */
public class ApplicationConfig {

    private static final String KEY_HOST_API = "host_api";
    private static final String KEY_HTTPS_HOST_API = "https_host_api";
    private static final String KEY_HOST_WEB_URL = "host_web_url";
    private static final String KEY_BAIDU_PUSH_KEY = "baidu_push_key";
    private static final String KEY_DEBUG = "debug";

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static ApplicationConfig sInstance;

    private String mHostApi = "";
    private String mHttpsHostApi = "";
    private String mHostWebUrl = "";
    private String mBaiduPushKey = "";
    private boolean mDebug;

    public static synchronized ApplicationConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationConfig();
        }
        return sInstance;
    }

    private ApplicationConfig() {
    }

    /**
     * A missing or unreadable file, or a missing key, leaves the current value.
     */
    public void loadConfigFromFile(String path) {
        File file = new File(path);
        // A directory, or a path that doesn't exist, leaves every value as it was.
        if (!file.isFile()) {
            return;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here leaves all fields untouched; the finally block still closes the
            // stream.
            return;
        } finally {
            StreamUtils.closeSilently(in);
        }
        // The current value serves as the default, so a key absent from the file keeps what an
        // earlier load set.
        mHostApi = baseUrl(properties.getProperty(KEY_HOST_API, mHostApi));
        mHttpsHostApi = baseUrl(properties.getProperty(KEY_HTTPS_HOST_API, mHttpsHostApi));
        mHostWebUrl = baseUrl(properties.getProperty(KEY_HOST_WEB_URL, mHostWebUrl));
        mBaiduPushKey = properties.getProperty(KEY_BAIDU_PUSH_KEY, mBaiduPushKey).trim();
        // parseBoolean gives true only for "true" in any letter case; "yes" or "1" give false.
        mDebug = Boolean.parseBoolean(properties.getProperty(KEY_DEBUG, String.valueOf(mDebug)).trim());
        LogUtils.setDebug(mDebug);
    }

    private static String baseUrl(String url) {
        url = url.trim();
        // Loops so that several trailing slashes all go: " api/v1// " trims to "api/v1//" and ends
        // as "api/v1".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public String getHostApi() {
        return mHostApi;
    }

    public String getHttpsHostApi() {
        return mHttpsHostApi;
    }

    public String getHostWebUrl() {
        return mHostWebUrl;
    }

    public String getBaiduPushKey() {
        return mBaiduPushKey;
    }

    public boolean isDebug() {
        return mDebug;
    }
}
