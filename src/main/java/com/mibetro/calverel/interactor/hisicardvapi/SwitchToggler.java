/*
 * Sends an on or off command for a named setting, choosing HisiCommands.switchOn or switchOff, and
 * reports true on an accepted reply.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SwitchToggler extends HisiRequestBase<Boolean> {

    public SwitchToggler(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void setSwitch(String command, boolean on) {
        if (on) {
            execute(HisiCommands.switchOn(context, command));
        } else {
            execute(HisiCommands.switchOff(context, command));
        }
    }

    /**
     * Shorthand for setSwitch(command, true); this class has no matching off shortcut.
     */
    public void turnOn(String command) {
        setSwitch(command, true);
    }
}
