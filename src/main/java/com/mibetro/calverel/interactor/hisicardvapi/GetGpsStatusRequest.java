/*
 * Sends the getgpsstatus command and reduces its result string to a Boolean: true only for "1"
 * after trimming.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Whether the camera's GPS is on: the reply's Result "1" means on. */
public class GetGpsStatusRequest extends HisiCardvRequest<Boolean> {

    public GetGpsStatusRequest(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        // Trimming lets " 1\n" count as on; null, "", "0" or "true" all give false.
        return !TextUtils.isEmpty(result) && "1".equals(result.trim());
    }

    public void send() {
        execute(HisiCommands.command(context, "getgpsstatus"));
    }
}
