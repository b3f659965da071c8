/*
 * Sends ADAS switch values, each method building a command with its own name and the same "value"
 * parameter through HisiCommands.command.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Switches of one settings group, one command per switch. */
public class SetAdasRequest extends HisiCardvRequest<Boolean> {

    public SetAdasRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The result text is ignored and true is returned for every sender, so when one instance
        // sends several switches the Boolean alone does not tell which command answered.
        return true;
    }

    /**
     * The value is passed through unchanged; the six methods below differ from this one only in
     * the command name they build.
     */
    public void send(Object value) {
        execute(HisiCommands.command(context, "setadas", "value", value));
    }

    public void sendPeopleCrash(Object value) {
        execute(HisiCommands.command(context, "setadaspeoplecrash", "value", value));
    }

    public void sendLimberLaunch(Object value) {
        execute(HisiCommands.command(context, "setadaslimberlaunch", "value", value));
    }

    public void sendEnvironmentLabel(Object value) {
        execute(HisiCommands.command(context, "setadasenvironmentlabel", "value", value));
    }

    public void sendNonmotorVehicle(Object value) {
        execute(HisiCommands.command(context, "setadasnonmotorvehicle", "value", value));
    }

    public void sendLimberCrash(Object value) {
        execute(HisiCommands.command(context, "setadaslimbercrash", "value", value));
    }

    public void sendLaneDeparture(Object value) {
        execute(HisiCommands.command(context, "setadaslanedeparture", "value", value));
    }
}
