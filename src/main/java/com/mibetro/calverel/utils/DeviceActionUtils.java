/*
 * Runs a device action only when CalveRelUtils.isWdrAllowed approves the activity's device, plugin
 * name and key; otherwise it shows the hdr_no_use snackbar. Exceptions from the task are caught
 * and printed rather than rethrown.
 */
package com.mibetro.calverel.utils;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

import io.reactivex.functions.Action;

public class DeviceActionUtils {
    public static void runIfHdrSupported(BaseDeviceActivity activity, String key, Action task) {
        if (CalveRelUtils.isWdrAllowed(activity.getCalveRel(),activity.getPluginName(), key)) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.showSnack(activity.getString(R.string.hdr_no_use));
        }
    }


}
