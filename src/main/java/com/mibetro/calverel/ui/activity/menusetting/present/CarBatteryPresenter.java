/*
 * Forwards a car battery mode from SetCarBatteryProAct to a SetCarBatteryInteractor and routes its
 * reply back to the same activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetCarBatteryInteractor;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SetCarBatteryProAct;

public class CarBatteryPresenter implements contract.CarBatteryCallback {

    private SetCarBatteryProAct activity;

    public CarBatteryPresenter(SetCarBatteryProAct activity) {
        this.activity = activity;
    }


    @Override
    public void saveCarBatteryMode(final String value) {
        // A new interactor is built for each save. The value goes out with request and is passed
        // back unchanged to onModifyResult with the Boolean, so the activity knows which mode the
        // reply is for.
        new SetCarBatteryInteractor(activity, new callback.ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                activity.onModifyResult(response, value);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFail();
            }
        }).request(value);
    }
}
