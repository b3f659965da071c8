/*
 * Forwards volume changes from VolumeActivity to two interactors. Each method builds a new
 * interactor, sends the value with request and reports back to the activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetVolumeLevelInteractor;
import com.mibetro.calverel.interactor.hisicardvapi.SetVolumeModeInteractor;
import com.mibetro.calverel.ui.activity.menusetting.redesign.VolumeActivity;

/**
 * Sends volume level and volume mode as separate flags. Level results go to onVolumeLevelResult and
 * mode results to onMuteResult.
 */
public class VolumePresenter implements contract.VolumeCallback {

    private VolumeActivity activity;

    public VolumePresenter(VolumeActivity activity) {
        this.activity = activity;
    }


    @Override
    public void setVolumeLevel(final String value) {
        // Level and mode use separate interactor objects, so two quick saves are separate requests
        // with separate replies.
        new SetVolumeLevelInteractor(activity, new callback.ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                // On a response the dialog is closed before the result is delivered, whatever the
                // Boolean. A failure calls only onModifyFail.
                activity.dismissProgressDialog();
                activity.onVolumeLevelResult(response, value);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFail();
            }
        }).request(value);
    }

    @Override
    public void setMute(final String value) {
        // Same flow as setVolumeLevel, but through SetVolumeModeInteractor.
        new SetVolumeModeInteractor(activity, new callback.ResultCallback<Boolean>() {

            @Override
            public void onResponse(Boolean response) {
                activity.dismissProgressDialog();
                activity.onMuteResult(response, value);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                activity.onModifyFail();
            }
        }).request(value);
    }
}
