package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.android.volley.DefaultRetryPolicy;

public class SetVideoCodeInteractor extends HisiCardvRequest<Boolean> {

    public SetVideoCodeInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void request(String value) {
        // A 20000 ms timeout with zero retries means a slow reply ends in one failure and the
        // command is not sent again.
        executeWithRetry(HisiCommands.setVideoCodeCommand(context, value), new DefaultRetryPolicy(20000, 0, 1f));
    }

    /**
     * Sends the codec together with the resolution to record in, for models whose resolutions
     * depend on the codec. Same timeout as request.
     */
    public void send(String value, String resolution) {
        executeWithRetry(HisiCommands.command(context, "setVideoCode", "value", value, "resolution", resolution),
                new DefaultRetryPolicy(20000, 0, 1f));
    }
}
