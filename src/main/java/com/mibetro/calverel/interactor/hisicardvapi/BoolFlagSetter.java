/*
 * Sends the HisiCommands.setBoolFlag command for a boolean; any accepted reply reaches the
 * callback as true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class BoolFlagSetter extends HisiRequestBase<Boolean> {

    public BoolFlagSetter(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The payload is not read, because the base class calls this only when ResultCode is "0".
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(boolean flag) {
        execute(HisiCommands.setBoolFlag(context, flag));
    }
}
