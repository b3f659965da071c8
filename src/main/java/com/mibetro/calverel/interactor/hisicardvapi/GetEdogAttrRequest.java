/*
 * Sends the command from edogAttrCommand and converts the result JSON into a HisiEdogAttr, binding
 * keys to properties by name.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.hisi.HisiEdogAttr;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's HisiEdogAttr (the reply's "Result" object); null for an empty reply. */
public class GetEdogAttrRequest extends HisiCardvRequest<HisiEdogAttr> {

    public GetEdogAttrRequest(Context context, ResultCallback<HisiEdogAttr> listener) {
        super(context, listener);
    }

    @Override
    public HisiEdogAttr parseResult(String result) {
        // TextUtils.isEmpty treats null and "" alike, returning null; unmatched keys are ignored,
        // and invalid JSON makes parseObject throw.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, HisiEdogAttr.class);
    }

    public void send() {
        execute(HisiCommands.edogAttrCommand(context));
    }
}
