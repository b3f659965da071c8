/*
 * Sends the device-attribute query and turns the result string into a HisiDeviceAttr with
 * fastjson, which fills properties whose names match the JSON keys.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.hisi.HisiDeviceAttr;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's HisiDeviceAttr (the reply's "Result" object); null for an empty reply. */
public class GetDeviceAttrRequest extends HisiCardvRequest<HisiDeviceAttr> {

    public GetDeviceAttrRequest(Context context, ResultCallback<HisiDeviceAttr> listener) {
        super(context, listener);
    }

    @Override
    public HisiDeviceAttr parseResult(String result) {
        // A null or empty result gives null instead of an object with default fields; malformed
        // JSON makes parseObject throw.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, HisiDeviceAttr.class);
    }

    public void send() {
        execute(HisiCommands.getDeviceAttr(context));
    }
}
