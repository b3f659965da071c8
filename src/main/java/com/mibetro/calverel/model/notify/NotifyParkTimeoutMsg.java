/*
 * Informational notice that park monitoring stopped on a timeout. The text comes from resources.
 * The handlers are empty and canClick is false, so it offers only an acknowledge label and never
 * opens the alarm screen.
 */
package com.mibetro.calverel.model.notify;

import android.content.Context;
import android.view.View;

import com.mibetro.calverel.R;
import com.mibetro.midrive.base.ui.CustomActivity;

/**
 * desc: 停车看护超时停止
 */
public class NotifyParkTimeoutMsg extends NotifyMsgBody {

    /**
     * No action for either handler, because this notice has no detail to show.
     */
    @Override
    public void handleOnClick(CustomActivity activity, View v) {
    }

    @Override
    public void handleOnClick(Context context) {
    }

    /**
     * False, matching the empty handlers above.
     */
    @Override
    public boolean canClick() {
        return false;
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.know);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.dc_alarm_park_global_timing_msg);
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.dc_alarm_park_global_timing);
    }

}
