/*
 * Sends the ADAS-attribute query from HisiCommands and maps the result JSON onto a HisiAdasAttr,
 * matching keys to its properties by name.
 */
package com.mibetro.calverel.interactor.hisicardvapi;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.calverel.model.hisi.HisiAdasAttr;
import com.mibetro.calverel.constants.HisiCommands;

import callback.ResultCallback;

/** Reads the device's HisiAdasAttr (the reply's "Result" object); null for an empty reply. */
public class GetAdasAttrRequest extends HisiCardvRequest<HisiAdasAttr> {

    public GetAdasAttrRequest(Context context, ResultCallback<HisiAdasAttr> listener) {
        super(context, listener);
    }

    @Override
    public HisiAdasAttr parseResult(String result) {
        // Null and "" both give null via TextUtils.isEmpty; JSON keys with no matching property
        // are skipped by fastjson.
        return TextUtils.isEmpty(result) ? null : JSON.parseObject(result, HisiAdasAttr.class);
    }

    public void send() {
        execute(HisiCommands.getAdasAttr(context));
    }
}
