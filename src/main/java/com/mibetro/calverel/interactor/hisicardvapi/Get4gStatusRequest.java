/*
 * Sends the 4G-status command and converts the non-empty result string into a Status4g by
 * fastjson's name-based field binding.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.hisi.Status4g;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's Status4g (the reply's "Result" object); null for an empty reply. */
public class Get4gStatusRequest extends HisiCardvRequest<Status4g> {

    public Get4gStatusRequest(Context context, ResultCallback<Status4g> listener) {
        super(context, listener);
    }

    @Override
    public Status4g parseResult(String result) {
        // A null or empty result yields null rather than an empty Status4g; text that is not valid
        // JSON makes parseObject throw.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, Status4g.class);
    }

    public void send() {
        execute(HisiCommands.getStatus4g(context));
    }
}
