/*
 * Sends the HisiCommands.setImage command for one string argument; an accepted reply yields true.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;

public class ImageSetter extends HisiRequestBase<Boolean> {

    public ImageSetter(Context context, ResultCallback<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Reached only for ResultCode "0", so the payload is ignored.
     */
    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void send(String arg) {
        execute(HisiCommands.setImage(context, arg));
    }
}
