/*
 * Sends the HisiCommands.sendReservation command, which takes no argument; an accepted reply
 * yields true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class ReservationSender extends HisiRequestBase<Boolean> {

    public ReservationSender(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Reached only for ResultCode "0", so the payload is ignored.
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send() {
        execute(HisiCommands.sendReservation(context));
    }
}
