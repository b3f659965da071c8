/*
 * Sends a value through the command built by HisiCommands.setFlagThree. parseResult returns true
 * without reading the body, including when the body is empty or null.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetFlagInteractorThree extends HisiRequestBase<Boolean> {
    public SetFlagInteractorThree(Context context, ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    public void sendFlag(String value) {
        request(HisiCommands.setFlagThree(context, value));
    }

    @Override
    public Boolean parseResult(String body) {
        return true;
    }
}
