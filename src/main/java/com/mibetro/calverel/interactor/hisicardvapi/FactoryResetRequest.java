package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Changes one camera setting; any successful reply means the device took it. */
public class FactoryResetRequest extends HisiCardvRequest<Boolean> {

    public FactoryResetRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    /** Restores the camera's factory settings. */
    public void send() {
        execute(HisiCommands.command(context, "factoryreset"));
    }
}
