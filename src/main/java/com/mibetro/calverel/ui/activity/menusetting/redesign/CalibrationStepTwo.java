/*
 * Second calibration step: like step one it cannot be skipped and shows Next, but it is not the
 * first step.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import android.os.Message;

import com.mibetro.calverel.R;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;

class CalibrationStepTwo extends AbstractSettingItem {
    public CalibrationStepTwo(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain2_title);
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
        // Returns true for every message, reporting each one as handled by this step.
        return true;
    }

    @Override
    public boolean isFirstStep() {
        return false;
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain2_desc);
    }

}
