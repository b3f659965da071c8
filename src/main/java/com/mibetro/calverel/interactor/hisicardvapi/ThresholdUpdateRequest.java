package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class ThresholdUpdateRequest extends HisiCardvRequest<Boolean> {

    public ThresholdUpdateRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    /**
     * Both methods pass value and des unchanged and differ only in which threshold command they
     * build.
     */
    public void request(String value, String des) {
        execute(HisiCommands.setThresholdCommand(context, value, des));
    }

    public void requestWithRange(String value, String des) {
        execute(HisiCommands.setThresholdRangeCommand(context, value, des));
    }
}
