package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** One setting that newer firmware names differently; the caller says which form applies. */
public class SetCrashResponseStrategyRequest extends HisiCardvRequest<Boolean> {

    public SetCrashResponseStrategyRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    /** newForm: the device menu has collision_response_strategy. */
    public void send(Object value, boolean newForm) {
        execute(HisiCommands.command(context, newForm ? "setcollisionresponsestrategy" : "setcrashresponse", "value", value));
    }
}
