/*
 * Sends the wifi boot value from SettingWifiActivity with SetWifiInteractor.sendFlag and reports
 * the outcome to the same activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetWifiInteractor;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingWifiActivity;

public class WifiSettingPresenter implements contract.WifiCallback {

    private SettingWifiActivity activity;

    public WifiSettingPresenter(SettingWifiActivity activity) {
        this.activity = activity;
    }


    @Override
    public void setWifiBoot(final String value) {
        new SetWifiInteractor(activity, new callback.ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                // The reply's Boolean is delivered with the original value. A failure calls
                // onModifyFail with neither the error code nor the message.
                activity.onWifiBootResult(response, value);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFail();
            }
        }).sendFlag(value);
    }
}
