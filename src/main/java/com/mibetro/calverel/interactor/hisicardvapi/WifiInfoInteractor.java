/*
 * Asks the device for its Wi-Fi information and binds the whole reply to HisiWifiInfo with
 * fastjson for a ResultCallback<HisiWifiInfo>.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiWifiInfo;

public class WifiInfoInteractor extends HisiRequestBase<HisiWifiInfo> {
    public WifiInfoInteractor(Context context, ResultCallback<HisiWifiInfo> resultCallback) {
        super(context, resultCallback);
    }

    public void requestWifiInfo() {
        request(HisiCommands.getWifiInfo(context));
    }


    @Override
    public HisiWifiInfo parseResult(String body) {
        // A null or empty body returns null without parsing. Otherwise fastjson maps the fields
        // onto HisiWifiInfo, and any parse exception is not caught here.
        HisiWifiInfo result = null;
        if (TextUtils.isEmpty(body))
            return null;
        result = JSON.parseObject(body, HisiWifiInfo.class);
        return result;
    }
}
