/*
 * Builds the calibration step for a step number and stores it in the static currentStep, which all
 * callers share until the next call replaces it.
 */
package com.mibetro.calverel.ui.activity.menusetting.redesign;

import com.mibetro.midrive.base.bus.LiveDataBus;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

class CalibrationStepFactory {

    public static CalibrationStep currentStep = null;

    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;

    public static CalibrationStep createStep(int step, SettingDeviceCameraAngleCheckActivity activity) {
        // Step one is created up front, so any number other than 1, 2 or 3 still yields step one.
        currentStep = new CalibrationStepOne(activity);
        switch (step) {
            case STEP_ONE:
                currentStep = new CalibrationStepOne(activity);
                break;
            case STEP_TWO:
                currentStep = new CalibrationStepTwo(activity);
                // Steps two and three also post playSuccess to the live_con_status bus; postValue
                // delivers it asynchronously on the main thread.
                LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playSuccess);
                break;
            case STEP_THREE:
                currentStep = new CalibrationStepThree(activity);
                LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playSuccess);
                break;
        }
        return currentStep;
    }
}
