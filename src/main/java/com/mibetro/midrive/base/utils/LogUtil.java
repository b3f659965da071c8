package com.mibetro.midrive.base.utils;

/** Same as LogUtils, under the name some callers use. */
public class LogUtil {

    public static void e(String tag, Object msg) {
        LogUtils.e(tag, msg);
    }

    public static void d(String tag, Object msg) {
        LogUtils.d(tag, msg);
    }

    public static void i(String tag, Object msg) {
        LogUtils.i(tag, msg);
    }

    public static void w(String tag, Object msg) {
        LogUtils.w(tag, msg);
    }
}
