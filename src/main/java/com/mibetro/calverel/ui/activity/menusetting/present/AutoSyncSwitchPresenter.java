/*
 * Applies an auto-sync change on the phone only. After a fixed 2000 ms delay on the main looper,
 * it stores the on/off result in the default preferences under the key AutoSyncController reads,
 * then runs the supplied runnable.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import android.content.Context;
import android.os.Handler;

import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.utils.PreferenceUtils;

import contract.ContextActionCallback;
import functions.ThrowingRunnable;

public class AutoSyncSwitchPresenter implements ContextActionCallback {
    ThrowingRunnable callback;
    public AutoSyncSwitchPresenter(ThrowingRunnable runnable) {
        callback = runnable;
    }

    @Override
    public void scheduleAutoSync(Context context, String value) {
        new Handler(context.getMainLooper()).postDelayed(() -> {
            applyAutoSync(context, value);
        }, 2000);
    }

    private void applyAutoSync(Context context, String value) {
        boolean on = CalveRelUtils.isEqualOne(value);
        PreferenceUtils.putDefaultValue(context, "com.mibetro.calverel.auto_synchronize", on);
        // An exception from the runnable is printed and swallowed, so the preference write above
        // stays in place even when the runnable fails.
        try {
            callback.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
