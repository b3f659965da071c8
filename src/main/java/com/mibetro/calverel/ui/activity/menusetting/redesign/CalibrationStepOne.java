/*
 * First calibration step: its title and description come from string resources, it is marked as
 * the first step, it can never be skipped, and its button reads Next.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.os.Message;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

class CalibrationStepOne extends AbstractSettingItem {
    public CalibrationStepOne(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain1_title);
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public int getButtonTextRes() {
        return R.string.next;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message, so this step reports none as handled.
        return false;
    }

    @Override
    public boolean isFirstStep() {
        return true;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain1_desc);
    }
}
