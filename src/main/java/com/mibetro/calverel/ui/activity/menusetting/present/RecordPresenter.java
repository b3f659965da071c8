/*
 * Sends the audio-in mute choice from SettingRecordActivity through a new SetFlagInteractorOne,
 * started with sendFlag(value). The callback hands the Boolean result and the requested value to
 * onModifyResult, and errors go to showModifyFailure.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetFlagInteractorOne;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingRecordActivity;

import callback.ResultCallback;
import contract.AudioInputPresenter;

public class RecordPresenter implements AudioInputPresenter {

    private SettingRecordActivity activity;

    public RecordPresenter(SettingRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setAudioInMute(final String value) {
        new SetFlagInteractorOne(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.showModifyFailure();
            }

            @Override
            public void onResponse(Boolean response) {
                // Passing value back lets the activity tie the answer to the option it requested.
                activity.onModifyResult(response,value);
            }
        }).sendFlag(value);


    }

}
