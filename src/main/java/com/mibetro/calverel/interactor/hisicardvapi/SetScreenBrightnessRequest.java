package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Changes one camera setting; any successful reply means the device took it. */
public class SetScreenBrightnessRequest extends HisiCardvRequest<Boolean> {

    public SetScreenBrightnessRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    /** Sends the new value of this setting. */
    public void send(Object value) {
        execute(HisiCommands.command(context, "setscreenbrightness", "value", value));
    }
}
