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
     * Both methods pass the front and rear values unchanged and differ only in which threshold
     * command they build.
     */
    public void setPressureThreshold(String front, String rear) {
        execute(HisiCommands.setThresholdCommand(context, front, rear));
    }

    public void setTempThreshold(String front, String rear) {
        execute(HisiCommands.setThresholdRangeCommand(context, front, rear));
    }
}
