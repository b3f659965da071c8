/*
 * Sends an address, an acknowledgement address and a timeout to the device as one setting command.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class SendSettingInteractor extends HisiCardvRequest<Boolean> {

    public SendSettingInteractor(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is ignored, so the result is true however the device responds.
        return true;
    }

    public void request(String addr, String ackAddr, String timeout) {
        execute(HisiCommands.sendSettingCommand(context, addr, ackAddr, timeout));
    }
}
