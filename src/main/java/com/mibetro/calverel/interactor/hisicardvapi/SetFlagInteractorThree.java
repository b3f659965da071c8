package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SetFlagInteractorThree extends HisiRequestBase<Boolean> {
    public SetFlagInteractorThree(Context context, HisiApi.ResultCallback<Boolean> resultCallback) {
        super(context, resultCallback);
    }

    public void sendFlag(String value) {
        request(HisiCommands.setFlagThree(context, value));
    }

    /**
     * The reply body is never inspected, so any response, including an empty one, reports true.
     */
    @Override
    public Boolean parseResult(String body) {
        return true;
    }
}
