/*
 * Forwards the HDR choice from SettingHDRActivity to a new SetWdrTask started with request(value).
 * The callback hands the Boolean result and the requested value to onModifyResult, and any error
 * to onModifyFailed.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetWdrTask;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingHDRActivity;

import callback.ResultCallback;
import contract.HdrSetter;

public class HdrPresenter implements HdrSetter {

    private SettingHDRActivity activity;

    public HdrPresenter(SettingHDRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setHdrEnabled(final String value) {
        new SetWdrTask(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                    // value is passed even when response is false, so the activity decides what a
                    // false answer means.
                    activity.onModifyResult(response, value);
            }
        }).request(value);

    }


}
