/*
 * Builds a BatchFileTask whose boolean callback sets the given view's keep-screen-on flag, so the
 * screen stays awake whenever the task passes true.
 */
package com.mibetro.calverel.ui.presenter.impl;

import android.view.View;

import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.helper.BatchFileTask;

public class KeepScreenHelper {

    public static BatchFileTask createKeepScreenHelper(View attachTo, BaseDeviceActivity activity) {
        return new BatchFileTask(activity, keepScreen -> setKeepScreenOn(attachTo, keepScreen), activity.getCalveRel());
    }

    private static void setKeepScreenOn(View attachTo, boolean keepScreenOn) {
        attachTo.setKeepScreenOn(keepScreenOn);
    }
}
