/*
 * Sends the monitor-light choice from SettingMonitorLightActivity through a new
 * SettingFlagFiveCommand per call. The callback reports the Boolean result with the requested
 * value to onModifyResult, and any error to onModifyFailed with the code and message discarded.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagFiveCommand;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingMonitorLightActivity;

import callback.ResultCallback;
import contract.MonitorLightSetter;

public class MonitorLightPresenter2 implements MonitorLightSetter {

    private SettingMonitorLightActivity activity;


    public MonitorLightPresenter2(SettingMonitorLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setMonitorLightEnabled(final String value) {
        new SettingFlagFiveCommand(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                // The captured final value lets the activity match the answer to the option it
                // asked for.
                activity.onModifyResult(response, value);
            }
        }).send(value);


    }

}
