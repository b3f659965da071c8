/*
 * Fetches either the temperature threshold or the pressure threshold. Both requests share one
 * parser, so both replies must fit the PressureTempThreshold model. Each request method only picks
 * which HisiCommands command goes to the inherited request.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import callback.ResultCallback;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.calverel.constants.HisiCommands;
import com.mibetro.calverel.model.hisi.PressureTempThreshold;
import com.mibetro.calverel.utils.JsonUtils;

public class PressureTempThresholdInteractor extends HisiRequestBase<PressureTempThreshold> {

    public PressureTempThresholdInteractor(Context context, ResultCallback<PressureTempThreshold> resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public PressureTempThreshold parseResult(String body) {
        // A null or empty body gives null without calling JsonUtils. Any other body is mapped onto
        // PressureTempThreshold.
        return TextUtils.isEmpty(body) ? null : JsonUtils.fromJson(body, PressureTempThreshold.class);
    }

    public void requestTempThreshold() {
        request(HisiCommands.getTempThreshold(context));
    }

    public void requestPressureThreshold() {
        request(HisiCommands.getPressureThreshold(context));
    }

}
