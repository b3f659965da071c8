/*
 * Sends one string value for SettingP1nActivity through a new SettingFlagTwelveCommand per call.
 * The callback returns the Boolean result together with the requested value to onModifyResult, and
 * errors go to onModifyFailed without their code or message.
 */
package com.mibetro.calverel.ui.activity.menusetting.present;

import com.mibetro.calverel.interactor.hisicardvapi.SettingFlagTwelveCommand;
import com.mibetro.calverel.ui.activity.menusetting.redesign.SettingP1nActivity;

import callback.ResultCallback;
import contract.ValueSetter;

public class P1nPresenter implements ValueSetter {
    private SettingP1nActivity activity;


    public P1nPresenter(SettingP1nActivity activity) {
        this.activity = activity;
    }


    @Override
    public void setValue(final String value) {
        new SettingFlagTwelveCommand(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int errorCode, String message) {
                activity.onModifyFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                // value is echoed back unchanged, whatever the response.
                activity.onModifyResult(response, value);
            }
        }).send(value);

    }

}
