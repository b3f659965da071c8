/*
 * Sets the parking-monitor enter time by sending the chosen string through a new LoopSetter per
 * call. The callback passes the Boolean result and the requested value to onEnterTimeResult, and
 * any error to onModifyFailed.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.LoopSetter;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;

import callback.ResultCallback;
import contract.TimeValueSetter;

public class ParkMonitorEnterTimePresenter2 implements TimeValueSetter {

    private SettingParkMonitorEnterTimeActivity activity;

    public ParkMonitorEnterTimePresenter2(SettingParkMonitorEnterTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setValue(final String value) {
        new LoopSetter(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                // The original value is returned with the result so the activity knows which time
                // was applied or refused.
                activity.onEnterTimeResult(response, value);
            }
        }).send(value);
    }

}
