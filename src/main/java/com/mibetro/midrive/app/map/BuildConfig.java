package com.mibetro.midrive.app.map;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mibetro.midrive.app.map";
    public static final String BUILD_TYPE = "release";
}
