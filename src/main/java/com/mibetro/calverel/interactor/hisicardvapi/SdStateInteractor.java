/*
 * Asks for the SD card state and parses the whole reply into HisiSDState with fastjson, for a
 * ResultCallback<HisiSDState>.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.HisiSDState;

public class SdStateInteractor extends HisiRequestBase<HisiSDState> {
    public SdStateInteractor(Context context, ResultCallback<HisiSDState> resultCallback) {
        super(context, resultCallback);
    }

    public void requestSdState() {
        request(HisiCommands.getSdState(context));
    }


    @Override
    public HisiSDState parseResult(String body) {
        // A null or empty body returns null. Otherwise fastjson binds the fields. Its parse
        // exceptions are not caught here, so malformed input propagates to the caller.
        HisiSDState result = null;
        if (TextUtils.isEmpty(body))
            return null;
        result = JSON.parseObject(body, HisiSDState.class);
        return result;
    }
}
