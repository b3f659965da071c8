package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.location.LocationManagerCompat;
import androidx.core.text.TextUtilsCompat;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.ui.CustomActivity;

import io.reactivex.functions.Action;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Starting screens and system settings pages, plus small queries about the app and the device
 * that screens need before navigating.
 */
public class ActivityNavigator {

    private static final String TAG = "ActivityNavigator";

    /** The app's web view screen; it reads the page address from the "url" extra. */
    private static final String WEB_VIEW_ACTIVITY = "com.mibetro.midrive.app.browser.WebViewActivity";

    // ---- starting screens ----

    /** Starts an activity with optional extras; a non-activity context gets a new task. */
    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    public static void start(Context context, Class<?> activityClass, Bundle extras) {
        startActivity(context, activityClass, extras);
    }

    public static void launch(Context context, Class<?> activityClass, Bundle extras) {
        startActivity(context, activityClass, extras);
    }

    public static void navigateTo(Context context, Class<?> activityClass, Bundle extras) {
        startActivity(context, activityClass, extras);
    }

    public static void open(Context context, Class<?> activityClass, Bundle extras) {
        startActivity(context, activityClass, extras);
    }

    /** Shows a fragment on its own page, hosted by CommonBaseActivity. */
    public static void startFragment(Context context, Class<?> fragmentClass, Bundle arguments) {
        Intent intent = new Intent(context, CommonBaseActivity.class);
        intent.putExtra("fragment_param_class", fragmentClass.getName());
        if (arguments != null) {
            intent.putExtra("fragment_param_data", arguments);
        }
        start(context, intent);
    }

    public static void startPageWithBundle(Context context, Class<?> fragmentClass, Bundle arguments) {
        startFragment(context, fragmentClass, arguments);
    }

    /** Opens url in the app's web view, with params appended as query parameters. */
    public static void openUrl(Context context, String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String fullUrl = url;
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            fullUrl = builder.build().toString();
        }
        Intent intent = new Intent();
        intent.setClassName(context, WEB_VIEW_ACTIVITY);
        intent.putExtra("url", fullUrl);
        start(context, intent);
    }

    public static void openWebUrl(Context context, String url, Map<String, String> params) {
        openUrl(context, url, params);
    }

    // ---- permissions ----

    /**
     * Asks for what a BLE scan needs: location before Android 12, the nearby-devices permissions
     * from Android 12 on. Runs granted or denied on the activity's main thread.
     */
    public static void requestBluetoothPermission(CustomActivity activity, Action denied, Action granted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activity.requestPermissions(granted, denied,
                    android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            activity.requestPermissions(granted, denied,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    // ---- system settings ----

    public static void openWifiSettings(Context context) {
        start(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openBluetoothSettings(Context context) {
        start(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public static void openLocationSettings(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** The system page with this app's details, where permissions can be granted. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no activity for " + intent);
        }
    }

    // ---- queries ----

    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRtlLayout() {
        return isRtl();
    }

    /** Another name for isRtl. */
    public static boolean r() {
        return isRtl();
    }

    public static boolean isPortraitLayout() {
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the device's date format puts the month before the year. */
    public static boolean isMonthFirstDate() {
        char[] order = android.text.format.DateFormat.getDateFormatOrder(BaseApplication.getAppContext());
        for (char c : order) {
            if (c == 'M') {
                return true;
            }
            if (c == 'y') {
                return false;
            }
        }
        return false;
    }

    /** MIME type from the file extension, or defaultType when it is unknown. */
    public static String getMimeType(File file, String defaultType) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return defaultType;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /** The installed version name without a build suffix ("3.6.6+190" gives "3.6.6"). */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getTargetSdkVersion() {
        return BaseApplication.getAppContext().getApplicationInfo().targetSdkVersion;
    }

    /** Directory for the app's log files; see FileUtil.getLogDirPathByStorage. */
    public static String getLogDir(BaseApplication application) {
        return FileUtil.getLogDirPathByStorage(application.isSilentMode());
    }

    /** Short name of a reverse-geocoded place (its POI or region name), or "" when unknown. */
    public static String getAddressName(Context context, GeocodeResult result) {
        if (result == null || !result.isSuccess()) {
            return "";
        }
        String name = result.getName();
        return TextUtils.isEmpty(name) ? getAddressDetail(context, result) : name;
    }

    /** Full address of a reverse-geocoded place, or "" when unknown. */
    public static String getAddressDetail(Context context, GeocodeResult result) {
        if (result == null || !result.isSuccess() || result.getAddress() == null) {
            return "";
        }
        return result.getAddress();
    }
}
