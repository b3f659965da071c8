/*
 * Sends one value through HisiCommands.setFlagThirteen using the stored context. parseResult
 * ignores the reply body and returns true, so the callback's Boolean is not derived from the
 * reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetFlagInteractorThirteen extends HisiRequestBase<Boolean> {
    public SetFlagInteractorThirteen(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public Boolean parseResult(String body) {
        return true;
    }

    public void sendFlag(String value) {
        request(HisiCommands.setFlagThirteen(context, value));
    }
}
