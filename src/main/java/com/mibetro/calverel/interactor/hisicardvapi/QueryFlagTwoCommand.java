/*
 * Sends the queryFlagTwo command with no arguments; parseResult discards the reply text and
 * returns true for any response, empty or not.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class QueryFlagTwoCommand extends HisiRequestBase<Boolean> {

    public QueryFlagTwoCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void send() {
        request(HisiCommands.queryFlagTwo(context));
    }

}
