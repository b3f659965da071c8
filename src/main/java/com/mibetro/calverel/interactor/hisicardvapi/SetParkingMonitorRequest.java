/*
 * Sends the parking monitor setting value to the device; ParkingMonitorGetTask reads that state
 * back.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

/**
 * 设置停车监控
 */
public class SetParkingMonitorRequest extends HisiCardvRequest<Boolean> {

    public SetParkingMonitorRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply is not examined, so reading the state back is the way to confirm the change.
        return true;
    }

    public void request(String value) {
        execute(HisiCommands.setParkingMonitorCommand(context, value));
    }
}
