/*
 * Sends the command built from four query strings, passed to HisiCommands in argument order, and
 * reports true for any reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class HisiEdogQuadParamInteractor extends HisiRequestBase<Boolean> {

    public HisiEdogQuadParamInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    public void applyFourParams(String query1, String query2, String query3, String query4) {
        request(HisiCommands.edogQuadParamCommand(context, query1, query2, query3, query4));
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }
}
