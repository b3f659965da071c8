package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** The cloud speed-camera agreement state kept on the camera ("1" agreed, "0" not), as sent. */
public class GetCloudDogAgreementRequest extends HisiCardvRequest<String> {

    public GetCloudDogAgreementRequest(Context context, ResultCallback<String> listener) {
        super(context, listener);
    }

    @Override
    public String parseResult(String result) {
        return result;
    }

    public void query() {
        execute(HisiCommands.command(context, "getclouddogagreement"));
    }
}
