/*
 * Sends the caller's flag string through HisiCommands.settingFlagTwo; parseResult ignores the
 * reply and returns true for any text, empty or null, so the result holds no device data.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SettingFlagTwoCommand extends HisiRequestBase<Boolean> {

    public SettingFlagTwoCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void send(String flag) {
        request(HisiCommands.settingFlagTwo(context, flag));
    }

}
