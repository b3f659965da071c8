/*
 * Informational notice for low device power, built from resource strings. Both click handlers do
 * nothing and canClick is false, so it only displays a title, a description and an acknowledge
 * label.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyLowPower extends NotifyMsgBody {
    /**
     * Empty on purpose, like the context overload, since this notice is not clickable.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
    }

    @Override
    public void handleOnClick(Context context) {
    }

    @Override
    public boolean canClick() {
        return false;
    }

    /**
     * Uses the acknowledge label rather than the see label used by clickable notices.
     */
    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.know);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_notify_low_power_des);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_notify_low_power);
    }
}
