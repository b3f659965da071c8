/*
 * Routes every logging call, whatever its alias, to print, which filters by level, builds one text
 * from message and stack trace, and hands it to XLog once init has run or straight to logcat
 * before that. init sets the shared volatile state that every later call reads, so it belongs at
 * app start. Silent mode is applied in two places: print itself drops anything below WARN, and
 * init passes WARN as the threshold of the LevelFilterPrinter.
 */
package com.mibetro.midrive.base.utils;

import android.util.Log;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;

/**
 * Static logging facade over XLog: logcat through LevelFilterPrinter and a log file in the log
 * folder (the one feedback uploads). The many method names are aliases used by different parts
 * of the app; each maps to one level. Before init it prints to logcat only.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "MiDrive";

    /**
     * Volatile so a thread that logs after init ran on another thread sees the new values without
     * locking.
     */
    private static volatile String logDir;
    /** In silent mode only warnings and errors are printed. */
    private static volatile boolean silent;
    /**
     * Written last in init, after XLog.init has returned, so print never routes to XLog before it
     * is configured.
     */
    private static volatile boolean initialized;

    public static void init(String dir, boolean silentMode) {
        logDir = dir;
        silent = silentMode;
        // XLog's own level is ALL so nothing is dropped there; filtering is left to print and to
        // the LevelFilterPrinter threshold, WARN when silent and VERBOSE otherwise. The
        // FilePrinter writes into dir.
        XLog.init(new LogConfiguration.Builder().logLevel(LogLevel.ALL).tag(DEFAULT_TAG).build(),
                new LevelFilterPrinter(silentMode ? Log.WARN : Log.VERBOSE), new FilePrinter.Builder(dir).build());
        initialized = true;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static boolean isSilent() {
        return silent;
    }

    // ---- error level ----

    public static void e(Object msg) {
        print(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, msg, null);
    }

    /**
     * A Throwable argument picks this overload over e(String, Object) as the more specific type,
     * so the full stack trace is logged rather than only toString.
     */
    public static void e(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void error(Object msg) {
        print(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void error(String tag, Object msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void errorWithCause(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void f(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, Object msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logException(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    public static void logThrowable(String tag, Throwable tr) {
        print(Log.ERROR, tag, null, tr);
    }

    public static void logThrowable(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    /**
     * logMessage logs at ERROR, not DEBUG, so its text still appears in silent mode.
     */
    public static void logMessage(Object msg) {
        print(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    // ---- warn level ----

    public static void w(String tag, Object msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    public static void warn(String tag, Object msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        print(Log.WARN, tag, msg, tr);
    }

    // ---- info level ----

    public static void i(Object msg) {
        print(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void i(String tag, Object msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, Object msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void logInfo(String tag, Object msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void m(String tag, Object msg) {
        print(Log.INFO, tag, msg, null);
    }

    // ---- debug level ----

    public static void d(Object msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void debug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void log(Object msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void log(String tag, Object msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(Object msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void logDebug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void logTagged(String tag, Object msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void s(Object msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void print(Object msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    // ---- verbose level ----

    public static void t(String tag, Object msg) {
        // Verbose calls are dropped entirely in silent mode.
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void trace(String tag, Object msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    private static void print(int priority, String tag, Object msg, Throwable tr) {
        // Log.VERBOSE < DEBUG < INFO < WARN < ERROR as ints, so in silent mode VERBOSE, DEBUG and
        // INFO calls return here before any string is built.
        if (silent && priority < Log.WARN) {
            return;
        }
        // A null tag falls back to the default so logcat and XLog always get one.
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        StringBuilder text = new StringBuilder();
        if (msg != null) {
            text.append(msg);
        }
        // With both message and throwable the trace follows on a new line, e.g. "upload
        // failed\njava.io.IOException ...".
        if (tr != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            // Log.getStackTraceString gives an empty string when the cause chain holds an
            // UnknownHostException, so such errors log only the message, or "null" without one.
            text.append(Log.getStackTraceString(tr));
        }
        // A call with neither message nor throwable still logs the literal text null instead of an
        // empty line.
        if (text.length() == 0) {
            text.append("null");
        }
        // Before init the same text goes straight to logcat and never reaches the log file.
        if (initialized) {
            XLog.tag(tag).build().log(priority, text.toString());
        } else {
            Log.println(priority, tag, text.toString());
        }
    }
}
