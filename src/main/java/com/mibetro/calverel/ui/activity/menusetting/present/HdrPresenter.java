package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SetWdrTask;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingHDRActivity;

import callback.ResultCallback;
import controller.HdrController;

/**
 * Passes the HDR selection to SetWdrTask and forwards its result to SettingHDRActivity.
 */
public class HdrPresenter implements HdrController {

    private SettingHDRActivity activity;

    public HdrPresenter(SettingHDRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setHdr(final String value) {
        new SetWdrTask(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean response) {
                    // The requested value is echoed alongside the task's Boolean result.
                    activity.onHdrChanged(response, value);
            }
        }).send(value);

    }


}
