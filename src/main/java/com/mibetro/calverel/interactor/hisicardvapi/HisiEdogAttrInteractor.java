/*
 * Requests the command built by HisiCommands.edogAttrCommand through the inherited request method
 * and parses the JSON reply into a HisiEdogAttr.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiEdogAttr;

public class HisiEdogAttrInteractor extends HisiRequestBase<HisiEdogAttr> {

    public HisiEdogAttrInteractor(Context context, ResultCallback<HisiEdogAttr> callback) {
        super(context, callback);
    }

    public void fetchAttr() {
        request(HisiCommands.edogAttrCommand(context));
    }

    @Override
    public HisiEdogAttr parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return JSON.parseObject(result, HisiEdogAttr.class);
    }
}
