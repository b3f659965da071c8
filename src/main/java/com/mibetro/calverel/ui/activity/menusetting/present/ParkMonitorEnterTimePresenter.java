/*
 * Forwards the chosen park-monitor entry time string to SettingFlagTenCommand. The Boolean reply
 * goes to the activity's onAutoShutdownResult together with the original value. Any error becomes
 * onModifyFailed, and its code and message are dropped.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagTenCommand;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;

import callback.ResultCallback;
import contract.TimeValueSetter;

public class ParkMonitorEnterTimePresenter implements TimeValueSetter {
    private SettingParkMonitorEnterTimeActivity activity;

    public ParkMonitorEnterTimePresenter(SettingParkMonitorEnterTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setValue(final String value) {
        new SettingFlagTenCommand(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The response is passed unchecked, so a false or null reply also goes to
                // onAutoShutdownResult rather than onModifyFailed.
                activity.onAutoShutdownResult(response, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }
        }).send(value);
    }
}
