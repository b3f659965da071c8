package com.xiaomi.miot.ble;

import android.util.Log;

/**
 * Logging of the BLE layer; every line goes to logcat under the caller's tag. Once an app has
 * installed its own Logger (BluetoothManager.init), debug, warning and error lines go to it instead.
 */
public final class BleLog {

    /** Where the app wants the BLE layer's debug, warning and error lines. */
    public interface Logger {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void w(String tag, String msg);
    }

    private static volatile Logger logger;

    private BleLog() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            l.d(tag, msg);
            return;
        }
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            l.w(tag, msg);
            return;
        }
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger l = logger;
        if (l != null) {
            l.e(tag, msg);
            return;
        }
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Logger l = logger;
        if (l != null) {
            l.e(tag, msg + "\n" + Log.getStackTraceString(t));
            return;
        }
        Log.e(tag, msg, t);
    }
}
