/*
 * Sends a video code value through SetVideoCodeInteractor and reports the result to
 * SettingVideoCodeActivity until clear detaches the activity.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetVideoCodeInteractor;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingVideoCodeActivity;

public class SettingVideoCodePresenter implements contract.VideoCodeCallback {

    private SettingVideoCodeActivity activity;

    public SettingVideoCodePresenter(SettingVideoCodeActivity activity) {
        this.activity = activity;
    }


    @Override
    public void saveVideoCode(final String value) {
        new SetVideoCodeInteractor(activity, new callback.ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The activity is read from the field when the reply arrives, not captured when
                // the request is sent. After clear, a late reply is dropped instead of delivered.
                if (activity != null) {
                    activity.onVideoCodeSet(response, value);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (activity != null) {
                    activity.onSetFailed();
                }
            }
        }).request(value);
    }

    @Override
    public void clear() {
        // Detaches the activity, so a request still in flight finishes without calling back.
        activity = null;
    }
}
