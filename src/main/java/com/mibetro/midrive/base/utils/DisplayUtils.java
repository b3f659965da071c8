/*
 * Reports the full physical width and height of the display in pixels. Both come from the default
 * display's real size, so system bar areas are included. Each method returns -1 when the window
 * manager service is unavailable.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtils {

    public static int getRealWidth(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager == null) {
            return -1;
        }else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);   //包含虚拟导航栏
            return point.x;
        }
    }
    public static int getRealHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager == null) {
            return -1;
        }else {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);   //包含虚拟导航栏
            return point.y;
        }
    }
}
