/*
 * Sends the voice control value from SettingVoiceControlActivity through a new
 * SetVoiceControlInteractor on each call and reports back to the same activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetVoiceControlInteractor;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVoiceControlActivity;

public class VoiceControlPresenter implements contract.VoiceControlCallback {

    private SettingVoiceControlActivity activity;

    public VoiceControlPresenter(SettingVoiceControlActivity activity) {
        this.activity = activity;
    }


    @Override
    public void setVoiceControl(final String value) {
        new SetVoiceControlInteractor(activity, new callback.ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                // The reply's Boolean is passed with the value that was requested. Failures carry
                // no code or message to the activity.
                activity.onVoiceResult(response, value);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFail();
            }
        }).request(value);
    }
}
