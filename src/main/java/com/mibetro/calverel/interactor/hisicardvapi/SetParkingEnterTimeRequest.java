package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** One setting that newer firmware names differently; the caller says which form applies. */
public class SetParkingEnterTimeRequest extends HisiCardvRequest<Boolean> {

    public SetParkingEnterTimeRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    /** newForm: the device menu has nomove_autoshutdown_time. */
    public void send(Object value, boolean newForm) {
        execute(HisiCommands.command(context, newForm ? "setnomoveautoshutdowntime" : "setparkingentertime", "value", value));
    }
}
