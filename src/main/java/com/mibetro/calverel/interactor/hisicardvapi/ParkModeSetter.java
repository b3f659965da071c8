/*
 * Sends the HisiCommands.setParkMode command for one string argument; an accepted reply yields
 * true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class ParkModeSetter extends HisiRequestBase<Boolean> {

    public ParkModeSetter(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The base class calls this only on ResultCode "0", so the payload is ignored.
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(String arg) {
        execute(HisiCommands.setParkMode(context, arg));
    }
}
