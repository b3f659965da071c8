/*
 * Sends the sound enable value through a DeviceBoolSetter and reports the result to
 * TurnOnOffAlertActivity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.DeviceBoolSetter;
import com.mibetro.calverel.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;

public class TurnOnOffAlertPresenter implements contract.TurnOnOffAlertCallback {

    private TurnOnOffAlertActivity activity;

    public TurnOnOffAlertPresenter(TurnOnOffAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setSoundEnable(final String value) {
        new DeviceBoolSetter(activity, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The Boolean and the sent value both go to onModifyResult, so the activity knows
                // which setting the reply is for.
                activity.onModifyResult(response,value);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure the activity is asked to refresh instead of showing an error.
                activity.onRefreshRequested();
            }
        }).send(value);
    }
}
