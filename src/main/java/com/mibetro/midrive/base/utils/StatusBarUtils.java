/*
 * Changes the status bar's look and reads system bar sizes. The dark-icon setters take one of
 * three routes: the standard light status bar flag on API 23 and above, or reflection on
 * vendor-specific window fields for Flyme and MIUI. Each setter returns whether its route applied.
 * After its first failure, each vendor route sets a static flag and returns false from then on, so
 * the reflection is not tried again in this process.
 */
package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * Set when a reflective attempt for that vendor throws, and never cleared.
     */
    private static boolean miuiCheckFailed;
    private static boolean flymeCheckFailed;

    /**
     * On API 23 and above, makes the status bar transparent and returns true; on older levels it
     * changes nothing and returns false. With dark true, the decor view's visibility is replaced
     * by just two flags, dropping any other flags. With dark false, only the light-status-bar bit
     * is removed.
     */
    public static boolean setStatusBarLightModeM(Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.setStatusBarColor(Color.TRANSPARENT);
            if (dark) {
                // 设置状态栏深色图标
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // 清除状态栏深色图标
                int originVis = window.getDecorView().getWindowSystemUiVisibility();
                int tempVis = originVis & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(tempVis);
            }
            return true;
        }
        return false;
    }

    public static boolean setFlymeStatusBarDarkIcon(Window window, boolean dark) {
        if (flymeCheckFailed) return false;
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The dark-icon bit is a static field, hence the null receiver. The window's own
                // flags are read from its attributes, changed, and written back through
                // setAttributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                    flymeCheckFailed = true;
            }
        }
        return result;
    }

    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean darkmode) {
        if(miuiCheckFailed || window == null) return false;
        Class<? extends Window> clazz = window.getClass();
        boolean result = false;
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (darkmode) {
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
            result = true;
        } catch (Exception e) {
            miuiCheckFailed = true;
        }
        return result;
    }

    /**
     * 获取底部导航栏高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // Returns 0 when the framework defines no such dimension. The value does not depend on
        // whether a bar is shown, so KeyboardResizeHelper checks hasNavigationBar first.
        int resourceId=resources.getIdentifier("navigation_bar_height","dimen","android");
        if (resourceId == 0) {
            return 0;
        }
        //获取NavigationBar的高度
        int height = resources.getDimensionPixelSize(resourceId);
        return  height;
    }


    public static int getStatusBarHeight(Context context) {
        //根据资源ID获取响应的尺寸值
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        // Falls back to 20dp converted to pixels when the resource is missing or resolves to zero.
        return statusBarHeight > 0 ? statusBarHeight : (int) DensityUtils.dpToPx(context.getResources(), 20);
    }
    /**
     * Looks for a visible decor child whose resource entry name is navigationBarBackground,
     * skipping children without ids. It still reports false when the decor view has the
     * hide-navigation flag set.
     */
    public static boolean hasNavigationBar(@NonNull Window w) {
        boolean hasNavigationBar = false;
        ViewGroup decorView = (ViewGroup) w.getDecorView();
        for (int j = 0, count = decorView.getChildCount(); j < count; j++) {
            final View child = decorView.getChildAt(j);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceEntryName = child.getResources().getResourceEntryName(id);
                if ("navigationBarBackground".equals(resourceEntryName) && child.getVisibility() == View.VISIBLE) {
                    hasNavigationBar = true;
                    break;
                }
            }
        }
        if (hasNavigationBar) {
            hasNavigationBar = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)==0;
        }
        return hasNavigationBar;
    }

    public static void setTranslucentStatus(Activity activity, boolean isDark) {
        int sdkVersion = Build.VERSION.SDK_INT;

        // The translucent flag is cleared first, because setStatusBarColor has no effect while it
        // is set. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the transparent color so
        // content shows through. Dark icons are added only when isDark is true and the API level
        // is 23 or above.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (isDark && sdkVersion >= Build.VERSION_CODES.M) {
            vis = vis | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(vis);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

}
