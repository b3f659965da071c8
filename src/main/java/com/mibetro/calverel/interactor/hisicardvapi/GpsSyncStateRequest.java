/*
 * Sends a GPS sync state value to the device. Every reply parses to true, so the result carries no
 * device status.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class GpsSyncStateRequest extends HisiCardvRequest<Boolean> {

    /**
     * The listener parameter is a raw ResultCallback, so its type argument is not checked at this
     * call.
     */
    public GpsSyncStateRequest(Context context, ResultCallback listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setGpsSyncStateCommand(context, value));
    }
}
