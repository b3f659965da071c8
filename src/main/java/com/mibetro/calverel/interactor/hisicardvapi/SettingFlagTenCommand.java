/*
 * Sends a flag string with an on or off choice, picking between the settingFlagTenOn and
 * settingFlagTenOff builders. The reply text is ignored and parseResult always gives true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SettingFlagTenCommand extends HisiRequestBase<Boolean> {

    public SettingFlagTenCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void send(String flag) {
        // The one-argument form always chooses the on command.
        sendFlag(flag,true);
    }

    public void sendFlag(String flag,boolean openOrClose) {
        if (openOrClose) {
            request(HisiCommands.settingFlagTenOn(context, flag));
        } else {
            request(HisiCommands.settingFlagTenOff(context, flag));
        }
    }

}
