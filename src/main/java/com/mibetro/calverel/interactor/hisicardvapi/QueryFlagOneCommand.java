/*
 * Sends a fixed command whose reply text is discarded, since parseResult returns true for any
 * response.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class QueryFlagOneCommand extends HisiRequestBase<Boolean> {

    public QueryFlagOneCommand(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String s) {
        return true;
    }

    public void send() {
        // Builds the same command as LocalIpConnectCommand.disconnect, which is localConnect with
        // false, rather than a query builder of its own.
        request(HisiCommands.localConnect(context,false));
    }

}
