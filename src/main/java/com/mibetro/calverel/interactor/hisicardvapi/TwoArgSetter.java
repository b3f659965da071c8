/*
 * Sends the HisiCommands.setTwoArgs command with two string arguments in the order given; an
 * accepted reply yields true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class TwoArgSetter extends HisiRequestBase<Boolean> {

    public TwoArgSetter(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Reached only for ResultCode "0", so the payload is ignored.
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(String arg0, String arg1) {
        execute(HisiCommands.setTwoArgs(context, arg0, arg1));
    }
}
