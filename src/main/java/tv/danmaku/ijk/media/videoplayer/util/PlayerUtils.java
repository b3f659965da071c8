/*
 * Static helpers that keep no state. stringForTime turns a millisecond position into clock text,
 * and getNetworkType maps the active connection to one of the NETWORK_ constants. scanForActivity
 * unwraps a Context to its Activity, and the remaining methods read sizes from the context's
 * display metrics and resources.
 */
package tv.danmaku.ijk.media.videoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import java.util.Formatter;
import java.util.Locale;

/**
 * Small helpers for the player: time text, network type, activity lookup and unit conversion.
 */
public final class PlayerUtils {

    public static final int NO_NETWORK = 0;
    public static final int NETWORK_CLOSED = 1;
    public static final int NETWORK_ETHERNET = 2;
    public static final int NETWORK_WIFI = 3;
    public static final int NETWORK_MOBILE = 4;
    public static final int NETWORK_UNKNOWN = -1;

    private PlayerUtils() {
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on.
     */
    public static String stringForTime(int timeMs) {
        // Negative times are clamped to 0 and anything below one second is dropped. For example,
        // 3725400 ms gives 3725 s, which is 1 h, 2 min and 5 s, printed as 1:02:05, while 65000 ms
        // gives 01:05.
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // A fresh Formatter is made on each call, so calls share nothing, and the numbers are
        // formatted under the default locale.
        Formatter formatter = new Formatter(new StringBuilder(), Locale.getDefault());
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * One of NO_NETWORK, NETWORK_CLOSED, NETWORK_ETHERNET, NETWORK_WIFI, NETWORK_MOBILE or
     * NETWORK_UNKNOWN.
     */
    public static int getNetworkType(Context context) {
        // The service is looked up through the application context, so any Context, including an
        // Activity, may be passed.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as NO_NETWORK, while a network that
        // exists but is not connected gives NETWORK_CLOSED.
        if (cm == null) {
            return NO_NETWORK;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return NO_NETWORK;
        }
        if (!info.isConnected()) {
            return NETWORK_CLOSED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            // Any other transport type, such as Bluetooth or VPN, falls to NETWORK_UNKNOWN.
            default:
                return NETWORK_UNKNOWN;
        }
    }

    /**
     * Walks the ContextWrapper chain to the Activity, or null if there is none.
     */
    public static Activity scanForActivity(Context context) {
        // A null context gives null. Each wrapper is peeled off until either an Activity is found
        // or a Context that is not a wrapper ends the chain.
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static int dp2px(Context context, float dp) {
        // The float from applyDimension is truncated toward zero: 10 dp at density 1.5 gives 15
        // px, and 1 dp at density 2.75 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar from the system dimension, 0 if unknown.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The dimension is looked up by name in the android package, and an id of 0 means it does
        // not exist.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
