/*
 * Sends the HisiCommands.setDeviceBool command for one string argument; an accepted reply yields
 * true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class DeviceBoolSetter extends HisiRequestBase<Boolean> {

    public DeviceBoolSetter(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The payload is ignored, since failing ResultCodes are turned into onError by the base class.
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(String arg) {
        execute(HisiCommands.setDeviceBool(context, arg));
    }
}
