/*
 * Relays two G-sensor emergency-video settings from GsensorActivity to the device through
 * interactor requests, each created per call and fired with send(value). Results come back through
 * a ResultCallback: a response dismisses the progress dialog and hands the Boolean plus the
 * original value to the activity, while any error code or message is dropped and only onModifyFail
 * is called. The two methods share nothing but the activity, so calls do not depend on each other.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.GsensorSwitchInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetEmergencyVideoSensRequest;
import com.mibetro.calverel.ui.activity.menusetting.redesign.GsensorActivity;

import callback.ResultCallback;
import contract.GsensorController;

public class GsensorPresenter2 implements GsensorController {

    private GsensorActivity activity;

    public GsensorPresenter2(GsensorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setEmergencyVideoSensitivity(String value) {
        // The callback captures value so the activity learns which choice the response belongs to.
        new SetEmergencyVideoSensRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                activity.onSensitivityChanged(response, value);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFail();
            }
        }).send(value);
    }

    @Override
    public void setEmergencyVideoEnable(String value) {
        // Same flow as the sensitivity request, but with GsensorSwitchInteractor and
        // onSwitchChanged.
        new GsensorSwitchInteractor(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                activity.onSwitchChanged(response, value);
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFail();
            }
        }).send(value);
    }
}
