package com.solrinia.t2333;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
