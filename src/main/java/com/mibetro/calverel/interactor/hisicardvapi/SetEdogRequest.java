/*
 * Sends edog switch values to the camera through HisiCommands.command, each method with its own
 * command name and the shared key "value". Every call shares this request's context and listener.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Switches of one settings group, one command per switch. */
public class SetEdogRequest extends HisiCardvRequest<Boolean> {

    public SetEdogRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // Any reply text, empty included, becomes true; the reply body is never read.
        return true;
    }

    public void send(Object value) {
        execute(HisiCommands.command(context, "setedog", "value", value));
    }

    /**
     * The value passes through unchecked, so the caller must supply the form the device expects.
     */
    public void sendPhotoEnable(Object value) {
        execute(HisiCommands.command(context, "setedogphotoenable", "value", value));
    }

    public void sendRatelimitEnable(Object value) {
        execute(HisiCommands.command(context, "setedogratelimitenable", "value", value));
    }

    public void sendRoadConditionsEnable(Object value) {
        execute(HisiCommands.command(context, "setedogroadconditionsenable", "value", value));
    }
}
