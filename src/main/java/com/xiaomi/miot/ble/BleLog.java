package com.xiaomi.miot.ble;

import android.util.Log;

/**
 * Logging of the BLE layer. Lines go to the Logger the app installed (BluetoothManager.init),
 * or to logcat under the caller's tag while none is installed.
 */
public final class BleLog {

    /** Where the app wants the BLE layer's debug, warning and error lines. */
    public interface Logger {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void w(String tag, String msg);
    }

    private static volatile Logger sLogger;

    private BleLog() {
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.d(tag, msg);
            return;
        }
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.w(tag, msg);
            return;
        }
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.e(tag, msg);
            return;
        }
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger logger = sLogger;
        if (logger != null) {
            logger.e(tag, msg + "\n" + Log.getStackTraceString(t));
            return;
        }
        Log.e(tag, msg, t);
    }
}
