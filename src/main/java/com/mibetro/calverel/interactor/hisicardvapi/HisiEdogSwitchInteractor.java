/*
 * Sends one of four switch option commands, each built by HisiCommands from a query string,
 * through the inherited request method, and reports true for any reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class HisiEdogSwitchInteractor extends HisiRequestBase<Boolean> {

    public HisiEdogSwitchInteractor(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Each of the four apply methods differs only in which HisiCommands builder makes the request.
     */
    public void applyOption(String query) {
        request(HisiCommands.switchOptionCommand(context, query));
    }

    public void applyOptionOne(String query) {
        request(HisiCommands.switchOptionOneCommand(context, query));
    }

    public void applyOptionTwo(String query) {
        request(HisiCommands.switchOptionTwoCommand(context, query));
    }

    public void applyOptionThree(String query) {
        request(HisiCommands.switchOptionThreeCommand(context, query));
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }
}
