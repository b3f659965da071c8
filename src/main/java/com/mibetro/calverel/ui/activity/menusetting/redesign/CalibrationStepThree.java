package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.os.Message;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

/**
 * The last calibration step. It cannot be skipped, and its button finishes the calibration.
 */
class CalibrationStepThree extends AbstractSettingItem {
    public CalibrationStepThree(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain3_title);
    }

    @Override
    public boolean isSkippable() {
        return false;
    }

    @Override
    public int getButtonTextRes() {
        return R.string.complete;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Like step two, every message counts as handled.
        return true;
    }

    @Override
    public boolean isFirstStep() {
        return false;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain3_desc);
    }
}
