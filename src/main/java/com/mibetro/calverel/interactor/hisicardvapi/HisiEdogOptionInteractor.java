/*
 * Sends the edog option command built from a query string and reports true for any reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class HisiEdogOptionInteractor extends HisiRequestBase<Boolean> {

    public HisiEdogOptionInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void applyOption(String query) {
        request(HisiCommands.edogOptionCommand(context, query));
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }
}
