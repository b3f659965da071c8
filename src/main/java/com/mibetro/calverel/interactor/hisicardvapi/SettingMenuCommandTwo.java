/*
 * Sends a SettingMenu with a key through HisiCommands.settingMenuTwo, which takes the menu before
 * the key, the reverse of send's parameter order. Any reply maps to true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.SettingMenu;

public class SettingMenuCommandTwo extends HisiRequestBase<Boolean> {

    public SettingMenuCommandTwo(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void send(String key, SettingMenu settingMenu) {
        request(HisiCommands.settingMenuTwo(context,settingMenu,key));
    }

}
