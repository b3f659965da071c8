/*
 * Sends the edog state command built from a query string and reports true for any reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class HisiEdogStateInteractor extends HisiRequestBase<Boolean> {

    public HisiEdogStateInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void applyState(String query) {
        request(HisiCommands.edogStateCommand(context, query));
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }
}
