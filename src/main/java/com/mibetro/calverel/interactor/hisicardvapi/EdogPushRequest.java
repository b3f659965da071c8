/*
 * Pushes an edog record built from five strings to the device, and maps the JSON reply onto a
 * HisiEdogPushFile with fastjson.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiEdogPushFile;

public class EdogPushRequest extends HisiCardvRequest<HisiEdogPushFile> {

    public EdogPushRequest(Context context, ResultCallback<HisiEdogPushFile> listener) {
        super(context, listener);
    }

    @Override
    public HisiEdogPushFile parseResult(String result) {
        // Null or empty text returns null before any parsing is attempted.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        HisiEdogPushFile listResult = JSON.parseObject(result, HisiEdogPushFile.class);

        return listResult;
    }

    public void request(String howtoWith, String backPic, String time, String longitude, String latitude) {
        // The arguments go to edogPushCommand unchanged and in the same order, with no validation
        // at this level.
        execute(HisiCommands.edogPushCommand(context, howtoWith, backPic, time, longitude, latitude));
    }
}
