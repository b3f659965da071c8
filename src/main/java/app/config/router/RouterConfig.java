/*
 * Holds fixed constants: a router package name, an empty string, debug off, the release build type
 * and -1 as an invalid int.
 */
package app.config.router;

public final class RouterConfig {
    public static final String ROUTER_PACKAGE = "com.alibaba.android.arouter";
    public static final String EMPTY_STRING = "";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final int INVALID_INT = -1;
}
