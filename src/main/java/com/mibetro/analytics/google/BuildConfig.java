package com.mibetro.analytics.google;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mibetro.analytics.google";
    public static final String BUILD_TYPE = "release";
}
