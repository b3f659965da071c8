package app.constants;

import com.mibetro.midrive.base.BuildConfig;

/**
 * Process-wide settings. The clock fields all hold the same value: local time minus server time
 * in milliseconds, so that (System.currentTimeMillis() - offset) estimates the server clock.
 * Callers name it differently; setCloudTimeDelta keeps every name in step.
 */
public class AppConfig {

    /** Product name from the manifest meta-data APP_PRODUCT, set by the application at start. */
    public static String appProduct = "";

    /** Product name sent in the "_product_" request header. */
    public static String PRODUCT_NAME = "";

    /** Name put before the version in web view user agents. */
    public static final String USER_AGENT_NAME = com.mibetro.midrive.app.BuildConfig.APPLICATION_ID;

    public static volatile long cloudTimeDelta;
    public static volatile long timeOffset;
    public static volatile long TIME_OFFSET;
    public static volatile long serverTimeDiff;
    public static volatile long serverTimeOffset;
    public static volatile long startTime;

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public static void setCloudTimeDelta(long delta) {
        cloudTimeDelta = delta;
        timeOffset = delta;
        TIME_OFFSET = delta;
        serverTimeDiff = delta;
        serverTimeOffset = delta;
        startTime = delta;
    }

    public static void setAppProduct(String product) {
        appProduct = product;
        PRODUCT_NAME = product;
    }
}
