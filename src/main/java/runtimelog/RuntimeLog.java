/*
 * Static logging helpers over android.util.Log that prefix every tag with TRuntime., shorten it on
 * releases before N, and check Log.isLoggable for that tag before writing, so String.format runs
 * only when the level is enabled. Every public method gets its tag through buildTag.
 */
package runtimelog;

import android.os.Build;
import android.util.Log;

/**
 * 运行时日志。
 *
 */
public final class RuntimeLog {

    private static final String TAG_PREFIX = "TRuntime.";
    /**
     * Maximum length of the prefixed tag when truncateTag runs.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private static String truncateTag(String prefix, String tag) {
        tag = prefix + tag;
        // The prefix counts toward the limit and leaves 14 characters of the caller's tag, so
        // VideoPlayerController becomes TRuntime.VideoPlayerCon.
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * 打印
     * @param format 格式
     */
    public static void debug(String tag, String format) {
        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.DEBUG)) {
            // The message is passed as is, not through String.format, so a % in it is printed
            // literally.
            Log.d(actualTag, format);
        }
    }

    /**
     * 打印
     * @param format 格式
     */
    public static void debugWithArg(String tag, String format, Object arg) {
        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.DEBUG)) {
            // A bad format string throws only when the tag is loggable, because the format is not
            // evaluated otherwise.
            Log.d(actualTag, String.format(format, arg));
        }
    }

    /**
     * 打印
     * @param format 格式
     */
    public static void debugWithTwoArgs(String tag, String format, Object arg1, Object arg2) {

        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.DEBUG)) {
            Log.d(actualTag, String.format(format, arg1, arg2));
        }
    }

    /**
     * 打印
     * @param format 格式
     * @param args 参数
     */
    public static void debugWithVarargs(String tag, String format, Object ...args) {
        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.DEBUG)) {
            Log.d(actualTag, String.format(format, args));
        }
    }

    /**
     * 打印堆栈
     */
    public static void error(String tag, String msg, Throwable e) {
        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.ERROR)) {
            Log.e(actualTag, msg, e);
        }
    }

    private static String buildTag(String tag) {
        String actualTag;
        // On N and later the full prefixed tag is used whatever its length, and a null tag becomes
        // TRuntime.null through concatenation in either branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            actualTag = truncateTag(TAG_PREFIX, tag);
        } else {
            actualTag = TAG_PREFIX + tag;
        }
        return actualTag;
    }

    /**
     * 打印信息
     */
    public static void info(String tag, String format, Object arg) {
        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.INFO)) {
            Log.i(actualTag, String.format(format, arg));
        }
    }

    /**
     * 打印警告
     */
    public static void warn(String tag, String format, Object arg) {
        String actualTag = buildTag(tag);

        if (Log.isLoggable(actualTag, Log.WARN)) {
            Log.w(actualTag, String.format(format, arg));
        }
    }

    private RuntimeLog() {
    }
}
