/*
 * Sends the selected screen standby mode through SettingFlagNineCommand and passes the Boolean
 * reply, with the original mode, to applyStandbyState. An error calls clearStandby instead, and
 * its code and message are dropped.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagNineCommand;
import com.mibetro.calverel.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;

import callback.ResultCallback;
import contract.ScreenStandbySetter;

public class ScreenStandbyModePresenter implements ScreenStandbySetter {
    private ScreenStandbyModeActivity activity;

    public ScreenStandbyModePresenter(ScreenStandbyModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void modifySetting(final String mode) {
        new SettingFlagNineCommand(activity, new ResultCallback<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // The reply is not checked here, so a false or null result still goes to
                // applyStandbyState along with the requested mode.
                activity.applyStandbyState(response, mode);
            }

            @Override
            public void onError(int code, String msg) {
                activity.clearStandby();
            }
        }).send(mode);
    }
}
