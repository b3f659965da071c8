package com.mibetro.calverel.interactor.cardvapi;

import android.content.Context;

import callback.ResultCallback;

/**
 * Reads the video resolution (it depends on the codec) (menu key "videoResolution").
 */
public class ParamValueInteractor extends MenuValueGetRequest {

    public ParamValueInteractor(Context context, ResultCallback<String> listener) {
        super(context, "videoResolution", listener);
    }

    public void request() {
        query();
    }
}
