/*
 * Sends the SD card format command and reports true once a reply is parsed.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;

import com.mibetro.calverel.constants.HisiCommands;
import com.android.volley.DefaultRetryPolicy;

/**
 * 格式化SD卡
 */
public class FormatSdTask extends HisiCardvRequest<Boolean> {

    public FormatSdTask(Context context, ResultCallback<Boolean> listener) {
        super(context, listener);
    }

    @Override
    public Boolean parseResult(String result) {
        return true;
    }

    public void request() {
        // This Volley policy sets a 40000 ms timeout, zero retries and a backoff multiplier of 1,
        // so the command is sent once and allowed up to 40 seconds.
        executeWithRetry(HisiCommands.formatSdCommand(context), new DefaultRetryPolicy(40000, 0, 1f));
    }
}
