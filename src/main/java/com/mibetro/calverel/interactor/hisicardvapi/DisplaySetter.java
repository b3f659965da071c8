/*
 * Sends the command that HisiCommands.switchOff builds from the given argument; an accepted reply
 * yields true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class DisplaySetter extends HisiRequestBase<Boolean> {

    public DisplaySetter(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Reached only for ResultCode "0", so the payload is not inspected.
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(String arg) {
        execute(HisiCommands.switchOff(context, arg));
    }
}
