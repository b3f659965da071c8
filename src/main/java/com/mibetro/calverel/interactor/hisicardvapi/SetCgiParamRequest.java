package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** A setting given by its CGI name and key, e.g. ("setbatteryprotection.cgi", "level", value). */
public class SetCgiParamRequest extends HisiCardvRequest<Boolean> {

    public SetCgiParamRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(String cgi, String key, Object value) {
        execute(HisiCommands.sendSettingCommand(context, cgi, key, value));
    }
}
