/*
 * Sends a pairing key and value to the device through HisiCommands.pair; parseResult ignores the
 * reply text and returns true for any response, empty included.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class PairCommand extends HisiRequestBase<Boolean> {

    public PairCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void send(String key, String value) {
        request(HisiCommands.pair(context, key, value));
    }

}
