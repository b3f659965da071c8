/*
 * Static helpers for reading screen sizes, converting between dp, px and sp, converting km/h to
 * mph, and formatting epoch milliseconds as text. The millis2String overloads get their formatter
 * from getSafeDateFormat. That method keeps a per-thread map of SimpleDateFormat instances, keyed
 * by pattern or by pattern plus time zone. Each thread therefore builds a formatter once per key
 * and then reuses it, and no instance is shared between threads.
 */
package tv.danmaku.ijk.media.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utils {

    /**
     * kmh2mph multiplies by this factor and truncates toward zero, so 100 km/h gives 62.0 and
     * returns 62, and 50 km/h gives 31.
     */
    public static final double KMH_TO_MPH_CONVERTUNIT = 0.62;

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        int vh = 0;
        Rect r = new Rect();
        DisplayMetrics dm = new DisplayMetrics();
        //获取window的decorview
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的实际高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The real display height minus the bottom edge of the visible window frame. For example,
        // a real height of 2400 with a frame at top 0 and height 2256 gives 144.
        vh = dm.heightPixels - (r.top + r.height());
        return vh;
    }

    /**
     * Each thread gets its own empty HashMap on its first get(), so cached formatters are never
     * reached from another thread.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> SDF_THREAD_LOCAL
            = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        protected Map<String, SimpleDateFormat> initialValue() {
            return new HashMap<String, SimpleDateFormat>();
        }
    };

    public static SimpleDateFormat getSafeDateFormat(final String pattern) {
        // A null zone makes the formatter use the default zone, and it is cached under the bare
        // pattern as its key.
        return getSafeDateFormat(pattern, null);
    }

    /**
     * dp转为px
     *
     * @param dpValue 虚拟像素
     * @return 像素值
     */
    public static int dp2px(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results half up. At density 2.75, 10 dp
        // gives 27.5 + 0.5, which is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int kmh2mph(final int kmh) {
        return (int)(kmh * KMH_TO_MPH_CONVERTUNIT);
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns -1 when no WindowManager is available, so callers must treat negative widths as
        // unknown.
        if (windowManager == null)
            return -1;
        Point size = new Point();
        // getRealSize reports the full display, including areas used by system bars.
        windowManager.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    /**
     * px转为dp
     *
     * @param pxValue 像素值
     * @return 虚拟像素
     */
    public static int px2dp(final float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Same rounding as dp2px, in reverse: 100 px at density 2.75 gives 36.36 + 0.5, which
        // truncates to 36 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * sp转为px
     *
     * @param spValue 缩放的像素
     * @return 像素值
     */
    public static int sp2px(final float spValue) {
        // scaledDensity includes the user's font-size setting, so results change when that setting
        // does.
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 毫秒转化时分秒毫秒
     *
     * @param millis  毫秒
     * @param pattern 时间格式
     * @return 时分秒毫秒
     */
    public static String millis2String(final long millis, @NonNull final String pattern) {
        return millis2String(millis, getSafeDateFormat(pattern));
    }

    public static SimpleDateFormat getSafeDateFormat(final String pattern, final String timeZone) {
        Map<String, SimpleDateFormat> sdf_map = SDF_THREAD_LOCAL.get();
        // The cache key is the pattern alone when timeZone is null or empty, otherwise the two
        // strings joined. "HH:mm" with "Europe/Berlin" becomes "HH:mmEurope/Berlin".
        SimpleDateFormat simpleDateFormat = sdf_map.get(TextUtils.isEmpty(timeZone)?pattern:(pattern+timeZone));
        if (simpleDateFormat == null) {
            // Locale.ENGLISH is fixed, so month and day names come out in English whatever the
            // device locale is.
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
            if (!TextUtils.isEmpty(timeZone)) {
                // Unrecognised zone IDs make TimeZone.getTimeZone fall back to GMT, and that
                // formatter is still cached under the given key.
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
            }
            sdf_map.put(TextUtils.isEmpty(timeZone)?pattern:(pattern+timeZone), simpleDateFormat);
        }
        return simpleDateFormat;
    }

    /**
     * 毫秒转化时分秒毫秒
     *
     * @param millis  毫秒
     * @param pattern 时间格式
     * @param timeZone 时间地址（使用地理标识），如"America/New_York","Europe/Berlin","Etc./GMT+8"
     * @return 时分秒毫秒
     */
    public static String millis2String(final long millis, @NonNull final String pattern, @NonNull final String timeZone) {
        return millis2String(millis, getSafeDateFormat(pattern, timeZone));
    }

    /**
     * 毫秒转化时分秒毫秒
     *
     * @param millis 毫秒
     * @param format 时间格式
     * @return 时分秒毫秒
     */
    public static String millis2String(final long millis, @NonNull final DateFormat format) {
        // The instant is rendered in whatever time zone the given format carries.
        return format.format(new Date(millis));
    }



}
